/*
 * Supplies four event pages to a view pager, each a new EventsPageFragment made from its page
 * index, with fixed tab titles.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterex.csrmeshdemo2.ui.fragments.EventsPageFragment;

public class EventsFragmentPagerAdapter extends FragmentStatePagerAdapter {
  final int PAGE_COUNT = 4;
  private String tabTitles[] = new String[] { "ALL", "LIGHT COLOR", "LIGHT POWER", "HEATING"};

  public EventsFragmentPagerAdapter(FragmentManager fm, Context context, int selectedSection) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
    return EventsPageFragment.newInstance(position);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Position must be 0 to 3, matching PAGE_COUNT; there is one title for each page.
    return tabTitles[position];
  }

  @Override
  public int getCount() {
    return PAGE_COUNT;
  }
}
