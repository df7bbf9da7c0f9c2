/*
 * Two-tab pager adapter: position 0 gives the People fragment and title, and every other position
 * gives the Category fragment and title.
 */
package com.app.kolloki.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.kolloki.fragment.CategoryFragment;
import com.app.kolloki.fragment.PeopleFragment;

public class SearchPagerAdapter extends FragmentPagerAdapter {

    public SearchPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new PeopleFragment();
        }
        // Reached for any position but 0; getCount of 2 keeps the pager to positions 0 and 1.
        return new CategoryFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return "People";
        }
        return "Category";
    }
}
