/*
 * Supplies a ViewPager with exactly one page, a new IncomeFragment, titled "Income".
 */
package com.app.kolloki.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.kolloki.fragment.IncomeFragment;

public class MyStatsPageAdapter extends FragmentPagerAdapter {

    public MyStatsPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Ignores position; since getCount returns 1, only position 0 is ever requested.
        return new IncomeFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        CharSequence  title;

        switch (position){
            case 0:
                title = "Income";
                break;

            default:
                // Any position other than 0 falls back to the base class's title.
                title =  super.getPageTitle(position);

        }

        return title;
    }
}
