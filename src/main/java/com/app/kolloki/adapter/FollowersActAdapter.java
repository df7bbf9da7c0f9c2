/*
 * Two-page pager adapter: position 0 is the Following page and every other position the Followers
 * page, with titles mapped the same way.
 */
package com.app.kolloki.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.kolloki.fragment.FollowFragment;
import com.app.kolloki.fragment.FollowersFragment;

public class FollowersActAdapter extends FragmentPagerAdapter {

    public FollowersActAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new FollowFragment();
        }
        // Any position except 0 yields this fragment; getCount of 2 keeps the pager at positions 0
        // and 1.
        return new FollowersFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return "Following";
        }
        return "Followers";
    }
}
