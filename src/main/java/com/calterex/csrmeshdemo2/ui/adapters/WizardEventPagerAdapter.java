/*
 * Drives a four-page event wizard and turns the chosen schedule into per-device timer entries.
 * getItem builds the name, value, devices and time pages: the name, value and time pages get the
 * shared Event, and the devices page gets the adapter itself, which stores its selection through
 * onDevicesSelectedChanged. The time page is kept in mFragmentTime so setRecurringTimeToEvent can
 * later read its type, start time and repeat value. It then fetches fresh device event ids from
 * DBManager and fills in the event's device events for one-off, hourly, daily or weekly
 * repetition.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.events.DeviceEvent;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.ui.fragments.WizardEventDevicesFragment;
import com.calterex.csrmeshdemo2.ui.fragments.WizardEventNameFragment;
import com.calterex.csrmeshdemo2.ui.fragments.WizardEventTimeFragment;
import com.calterex.csrmeshdemo2.ui.fragments.WizardEventValueFragment;
import com.calterex.csrmeshdemo2.ui.interfaces.AreasInterface;
import com.calterex.csrmeshdemo2.utils.MathUtils;

import java.util.Calendar;
import java.util.List;

public class WizardEventPagerAdapter extends FragmentStatePagerAdapter implements AreasInterface {

    /**
     * getItem maps positions 0 to 3 to these pages, and any position other than the first three
     * yields the time page.
     */
    public final static int PAGE_COUNT = 4;

    public final static int PAGE_EVENT_NAME = 0;
    public final static int PAGE_EVENT_VALUE = 1;
    public final static int PAGE_EVENT_DEVICES = 2;
    public final static int PAGE_EVENT_TIME = 3;

    private Event mEvent;
    private DBManager mDbManager;
    /**
     * Null until onDevicesSelectedChanged is called; the list is held by reference.
     */
    private List<Integer> mSelectedDevices;
    /**
     * Set only when getItem builds the time page; while it is null, setRecurringTimeToEvent
     * returns null.
     */
    private WizardEventTimeFragment mFragmentTime;

    public WizardEventPagerAdapter(FragmentManager fm, Context context, Event event, DBManager dbManager) {
        super(fm);
        mEvent = event;
        mDbManager = dbManager;
    }

    @Override
    public int getCount(){
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position){

        if(position == PAGE_EVENT_NAME){
            return (Fragment) WizardEventNameFragment.newInstance(mEvent);
        } else if (position == PAGE_EVENT_VALUE){
            return (Fragment) WizardEventValueFragment.newInstance(mEvent);
        } else if(position == PAGE_EVENT_DEVICES) {
            return (Fragment) WizardEventDevicesFragment.newInstance(this);
        } else {
            // Kept so setRecurringTimeToEvent can read the schedule later; each call replaces the
            // previous reference.
            mFragmentTime = WizardEventTimeFragment.newInstance(mEvent);
            return (Fragment) mFragmentTime;
        }
    }

    @Override
    public CharSequence getPageTitle(int position){
        // Every page gets a single space as its title.
        return " ";
    }

    /**
     * The AreasInterface callbacks below do nothing, and getNumberDevicesInArea returns 0 for any
     * id.
     */
    @Override
    public void goToAreasActivity(int areasId) {

    }

    @Override
    public void showEmptyView(boolean flag) {

    }

    @Override
    public void goToAreasControl(final int areasId) {

    }

    @Override
    public int getNumberDevicesInArea(final int areasId) {
        return 0;
    }

    public List<Integer> getDevicesList() {
        return mSelectedDevices;
    }

    public void onDevicesSelectedChanged(List<Integer> selectedDevices){
        mSelectedDevices = selectedDevices;
    }

    /**
     * Repeat type -1 is one-off and 0 is hourly. Any other type is daily when the repeat value has
     * seven set bits and weekly otherwise. The first three cases edit event in place and return
     * it, and an entry for which DBManager returns no new id keeps its old id, time and repeat.
     * The weekly case returns a copy with new per-day entries added.
     */
    public Event setRecurringTimeToEvent(Event event){
        if(mFragmentTime != null){
            // Read differently by type below: as a number of hours for hourly repeats, and as a
            // set of day bits otherwise.
            int repeatMls = mFragmentTime.getRecurringTime();
            event.setRepeatType(mFragmentTime.getType());
            long time = mFragmentTime.getStartTime();

            if (event.getRepeatType() == -1){
                //once
                for(int i = 0; i < event.getDeviceEvents().size(); i++) {
                    List<Integer> newDeviceEventId = mDbManager.getNewIdsForDeviceEvent(event.getDeviceEvents().get(i).getDeviceId(), 1);
                    if(newDeviceEventId != null && !newDeviceEventId.isEmpty()) {
                        event.getDeviceEvents().get(i).setDeviceEventId(newDeviceEventId.get(0));
                        event.getDeviceEvents().get(i).setTime(time);
                        event.getDeviceEvents().get(i).setRepeatMls(0);
                    }
                }
                return event;
            } else if(event.getRepeatType() == 0) {
                //hour
                for (int i = 0; i < event.getDeviceEvents().size(); i++) {
                    List<Integer> newDeviceEventId = mDbManager.getNewIdsForDeviceEvent(event.getDeviceEvents().get(i).getDeviceId(), 1);
                    if(newDeviceEventId != null && !newDeviceEventId.isEmpty()) {
                        event.getDeviceEvents().get(i).setDeviceEventId(newDeviceEventId.get(0));
                        event.getDeviceEvents().get(i).setTime(time);
                        // repeatMls counts hours here, so 2 gives 2 × 3,600,000 = 7,200,000 ms
                        // between runs.
                        event.getDeviceEvents().get(i).setRepeatMls(60 * 60 * 1000 * repeatMls);
                    }
                }
                return event;
            } else {
                // One entry is needed per selected day, so the set-bit count is also the number of
                // ids requested per device in the weekly case.
                int deviceEventsPerEvent = Integer.bitCount(repeatMls);
                if(deviceEventsPerEvent == 7){
                    //daily
                    for (int i = 0; i < event.getDeviceEvents().size(); i++) {
                        List<Integer> newDeviceEventId = mDbManager.getNewIdsForDeviceEvent(event.getDeviceEvents().get(i).getDeviceId(), 1);
                        if (newDeviceEventId != null && !newDeviceEventId.isEmpty()) {
                            event.getDeviceEvents().get(i).setTime(time);
                            // Daily period: 86,400,000 ms.
                            event.getDeviceEvents().get(i).setRepeatMls(60 * 60 * 24 * 1000);
                            event.getDeviceEvents().get(i).setDeviceEventId(newDeviceEventId.get(0));
                        }
                    }
                    return event;
                } else{
                    //weekly
                    Event tempEvent = event.getCopy();
                    List<Integer> list = MathUtils.bitPositions(repeatMls);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    // Calendar numbers Sunday 1 to Saturday 7, so this gives Monday 0 through
                    // Saturday 5 and Sunday 6.
                    int firstDay = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;

                    for (int i = 0; i < event.getDeviceEvents().size(); i++) {
                        // One id per selected day for this device; id j goes to the entry for the
                        // j-th position in list.
                        List<Integer> newDeviceEventsId = mDbManager.getNewIdsForDeviceEvent(event.getDeviceEvents().get(i).getDeviceId(), deviceEventsPerEvent);

                        for (int j = 0; j < deviceEventsPerEvent; j++){
                            int startDay = firstDay;
                            int endDay = list.get(j);
                            // Days forward from the start day to the target day, wrapped into 0 to
                            // 6, with list values compared on the same Monday-0 scale as firstDay.
                            // Example: start Thursday (3), target Monday (0): 0 - 3 = -3, plus 7 =
                            // 4, so that entry first fires four days after the start time.
                            int daysBetween = endDay - startDay;
                            if (daysBetween < 0) {
                                daysBetween += 7;
                            }
                            DeviceEvent deviceEvent = new DeviceEvent();
                            deviceEvent.setDeviceId(event.getDeviceEvents().get(i).getDeviceId());
                            // Each per-day entry repeats weekly, every 604,800,000 ms.
                            deviceEvent.setRepeatMls(60 * 60 * 24 * 7 * 1000);
                            // The offset is at most 6 × 86,400,000 = 518,400,000 ms, which fits in
                            // the int product before it is added to the long time.
                            deviceEvent.setTime(time + daysBetween * (60 * 60 * 24 * 1000));
                            deviceEvent.setDeviceEventId(newDeviceEventsId.get(j));
                            tempEvent.getDeviceEvents().add(deviceEvent);
                        }
                    }
                    return tempEvent;
                }
            }
        }
        // Reached only when getItem has not yet built the time page.
        return null;
    }
}
