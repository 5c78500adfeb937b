/*
 * Supplies the hourly and daily schedule tabs and keeps a reference to each tab's current
 * fragment, so the caller can read either page's repeat value through getReccurringTime. Device
 * events given to setDeviceEvents reach only the tab that matches their repeat type, 0 for hourly
 * and 1 for daily.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterex.csrmeshdemo2.data.model.events.DeviceEvent;
import com.calterex.csrmeshdemo2.ui.fragments.WizardEventDailyFragment;
import com.calterex.csrmeshdemo2.ui.fragments.WizardEventHourFragment;

import java.util.List;

public class WizardEventTimePagerAdapter extends FragmentStatePagerAdapter {
    final int PAGE_COUNT = 2;
    private String tabTitles[] = new String[] { "HOURLY", "DAILY" };
    private WizardEventHourFragment mHourFragment;
    private WizardEventDailyFragment mDayFragment;
    private List<DeviceEvent> mDeviceEvents = null;
    /**
     * Starts at -1, which matches neither tab, so no fragment receives device events until
     * setDeviceEvents is called.
     */
    private Integer mRepeatType = -1;

    public WizardEventTimePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public int getCount() {return PAGE_COUNT;}

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            mHourFragment = WizardEventHourFragment.newInstance();
            if(mDeviceEvents != null && mRepeatType == 0){
                mHourFragment.setDeviceEvents(mDeviceEvents);
            }
            return mHourFragment;
        } else {
            mDayFragment = WizardEventDailyFragment.newInstance();
            if(mDeviceEvents != null && mRepeatType == 1){
                mDayFragment.setDeviceEvents(mDeviceEvents);
            }
            return mDayFragment;
        }
    }

    /**
     * FragmentStatePagerAdapter can return a restored fragment here without calling getItem. The
     * references are therefore refreshed on every call so they point at the fragment the pager
     * actually shows.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            mHourFragment = (WizardEventHourFragment) fragment;
        } else {
            mDayFragment = (WizardEventDailyFragment) fragment;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /**
     * Reads the fragment last instantiated for that page, so the pager must already have
     * instantiated it.
     */
    public int getReccurringTime(int page){
        if(page == 0){
            return mHourFragment.getRecurringTime();
        } else {
            return mDayFragment.getRecurringTime();
        }
    }

    /**
     * Affects only fragments that getItem builds afterwards; tabs already created are not updated.
     */
    public void setDeviceEvents(final int repeatType, List<DeviceEvent> deviceEvent){
        mRepeatType = repeatType;
        mDeviceEvents = deviceEvent;
    }
}
