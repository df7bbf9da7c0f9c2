/*
 * Supplies three tabs to a pager, titled New, My Contest and Ended, each backed by its own
 * fragment. getItem and getPageTitle share the same position mapping, so the two switches must
 * change together.
 */
package com.app.kolloki.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.kolloki.fragment.EndedFragment;
import com.app.kolloki.fragment.MyContestFragment;
import com.app.kolloki.fragment.NewFragment;

public class ContestFragAdapter extends FragmentPagerAdapter {

    public ContestFragAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new NewFragment();
            case 1:
                return new MyContestFragment();
            // Any position other than 0 or 1 falls to the ended tab; getCount keeps the pager to
            // positions 0 to 2.
            default:
                return new EndedFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "New";
            case 1:
                return "My Contest";
            default:
                return "Ended";
        }
    }
}
