/*
 * Supplies the two pages of the favourites tab to a pager: position 0 builds an activities
 * fragment, and any other position builds a devices-and-areas fragment, each created with argument
 * 0. Page titles come from a fixed array indexed by position.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterex.csrmeshdemo2.ui.fragments.FavActivitiesFragment;
import com.calterex.csrmeshdemo2.ui.fragments.FavDevicesFragment;

/**
 * Adapter for working with fragment (pages) on Favourite tab.
 */
public class FavouriteFragmentPagerAdapter extends FragmentStatePagerAdapter {
    // For now we have 2 pages
    final int PAGE_COUNT = 2;

    /**
     * getPageTitle indexes this array directly, so it must hold PAGE_COUNT entries; a position of
     * 2 or more throws.
     */
    private String tabTitles[] = new String[]{"ACTIVITIES", "DEVICES & AREAS"};
    private Context context;

    public FavouriteFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return FavActivitiesFragment.newInstance(0);
        return FavDevicesFragment.newInstance(0);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
