/*
 * Keeps a seven-bit weekday mask for a repeating event, where value 1 is Monday through value 64
 * for Sunday, and gives each chosen day's view a rounded background. A caller hands in existing
 * events with setDeviceEvents before the fragment resumes. The first onResume then preselects days
 * from those events, and later taps toggle single bits through onClick. getRecurringTime reads the
 * mask back, so Monday plus Friday gives 1 | 16 = 17 and all seven days give 127.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.events.DeviceEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;

import java.util.Calendar;
import java.util.List;

public class WizardEventDailyFragment extends DaggerFragment implements View.OnClickListener {

    /**
     * Day views are bound in onCreateView, and onResume and onClick use them directly, so both
     * need the view to exist.
     */
    private RelativeLayout mSunday;
    private RelativeLayout mMonday;
    private RelativeLayout mTuesday;
    private RelativeLayout mWednesday;
    private RelativeLayout mThursday;
    private RelativeLayout mFriday;
    private RelativeLayout mSaturday;
    /**
     * Weekday bitmask read by getRecurringTime; it starts at 0, meaning no day is chosen.
     */
    private int mFlagDays = 0;
    private List<DeviceEvent> mDeviceEvents = null;
    /**
     * Set on the first onResume that sees events, so preselection runs once per instance and a
     * later resume can't set again the bits of days the user has cleared.
     */
    private boolean mDaysPreselected = false;

    public WizardEventDailyFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
    }

    public static WizardEventDailyFragment newInstance() {
        return new WizardEventDailyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wizard_daily, container, false);

        mMonday = (RelativeLayout) view.findViewById(R.id.monday);
        mMonday.setOnClickListener(this);
        mTuesday = (RelativeLayout) view.findViewById(R.id.tuesday);
        mTuesday.setOnClickListener(this);
        mWednesday = (RelativeLayout) view.findViewById(R.id.wednesday);
        mWednesday.setOnClickListener(this);
        mThursday = (RelativeLayout) view.findViewById(R.id.thursday);
        mThursday.setOnClickListener(this);
        mFriday = (RelativeLayout) view.findViewById(R.id.friday);
        mFriday.setOnClickListener(this);
        mSaturday = (RelativeLayout) view.findViewById(R.id.saturday);
        mSaturday.setOnClickListener(this);
        mSunday = (RelativeLayout) view.findViewById(R.id.sunday);
        mSunday.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Needs setDeviceEvents to have run before this resume; with no events nothing is
        // preselected and the mask stays as taps left it.
        if (mDeviceEvents != null && !mDaysPreselected) {
            mDaysPreselected = true;
            // A repeat period of one day (in milliseconds) selects every day of the week
            if (mDeviceEvents.size() > 0 && allDeviceEventsAreOnSameDay() && mDeviceEvents.get(0).getRepeatMls() == 86400000) {
                // All seven bits get set, leaving the mask at 127, only when the list is
                // non-empty, every event shares the first event's exact timestamp and the first
                // event repeats daily.
                mFlagDays |= 1;
                mMonday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                mFlagDays |= 2;
                mTuesday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                mFlagDays |= 4;
                mWednesday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                mFlagDays |= 8;
                mThursday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                mFlagDays |= 16;
                mFriday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                mFlagDays |= 32;
                mSaturday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                mFlagDays |= 64;
                mSunday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));

            }
            else if (mDeviceEvents.size() > 1) {
                // Otherwise only lists of two or more events mark days, each setting its own
                // weekday's bit. A single event that doesn't repeat daily preselects nothing, and
                // events on the same weekday just set the same bit again.
                for (DeviceEvent event : mDeviceEvents) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(event.getTime());
                    // Calendar numbers weekdays from SUNDAY = 1 to SATURDAY = 7 in the default
                    // time zone, so the chain below maps them onto the mask's Monday-first order;
                    // an event on a Wednesday sets value 4.
                    int day = calendar.get(Calendar.DAY_OF_WEEK);

                    if (Calendar.MONDAY == day) {
                        mFlagDays |= 1;
                        mMonday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                    }else if (Calendar.TUESDAY == day) {
                        mFlagDays |= 2;
                        mTuesday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                    } else if (Calendar.WEDNESDAY == day) {
                        mFlagDays |= 4;
                        mWednesday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                    } else if (Calendar.THURSDAY == day) {
                        mFlagDays |= 8;
                        mThursday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                    } else if (Calendar.FRIDAY == day) {
                        mFlagDays |= 16;
                        mFriday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                    } else if (Calendar.SATURDAY == day) {
                        mFlagDays |= 32;
                        mSaturday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                    } else if (Calendar.SUNDAY == day) {
                        mFlagDays |= 64;
                        mSunday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                    }
                }
            }
        }
    }

    /**
     * Compares exact millisecond timestamps against the first event, not calendar dates, so two
     * events an hour apart on the same day give false. It needs a non-empty list, which onResume
     * checks first.
     */
    private boolean allDeviceEventsAreOnSameDay() {
        long firstTimeMillis = mDeviceEvents.get(0).getTime();

        for (int i = 0; i < mDeviceEvents.size(); i ++) {
            if (firstTimeMillis != mDeviceEvents.get(i).getTime()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Each case flips one day: a set bit is cleared and its background removed, while a clear
        // bit is set and the rounded background drawn.
        switch (v.getId()) {
            case R.id.monday:
                if ((mFlagDays & 1) == 1) {
                    mMonday.setBackground(null);
                    // The AND mask keeps every other day's bit; with Monday and Wednesday chosen,
                    // 5 & 0b01111110 leaves 4.
                    mFlagDays &= 0b01111110;
                } else {
                    mFlagDays |= 1;
                    mMonday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                }
                break;
            case R.id.tuesday:
                if ((mFlagDays & 2) == 2) {
                    mTuesday.setBackground(null);
                    mFlagDays &= 0b01111101;
                } else {
                    mFlagDays |= 2;
                    mTuesday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                }
                break;
            case R.id.wednesday:
                if ((mFlagDays & 4) == 4) {
                    mWednesday.setBackground(null);
                    mFlagDays &= 0b01111011;
                } else {
                    mFlagDays |= 4;
                    mWednesday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                }
                break;
            case R.id.thursday:
                if ((mFlagDays & 8) == 8) {
                    mThursday.setBackground(null);
                    mFlagDays &= 0b01110111;
                } else {
                    mFlagDays |= 8;
                    mThursday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                }
                break;
            case R.id.friday:
                if ((mFlagDays & 16) == 16) {
                    mFriday.setBackground(null);
                    mFlagDays &= 0b01101111;
                } else {
                    mFlagDays |= 16;
                    mFriday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                }
                break;
            case R.id.saturday:
                if ((mFlagDays & 32) == 32) {
                    mSaturday.setBackground(null);
                    mFlagDays &= 0b01011111;
                } else {
                    mFlagDays |= 32;
                    mSaturday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                }
                break;
            case R.id.sunday:
                if ((mFlagDays & 64) == 64) {
                    mSunday.setBackground(null);
                    mFlagDays &= 0b00111111;
                } else {
                    mFlagDays |= 64;
                    mSunday.setBackground(Utils.getDrawable(getContext(), R.drawable.ripple_round));
                }
                break;
        }
    }

    /**
     * Returns the bitmask as it stands, which is 0 when no day is chosen.
     */
    public int getRecurringTime() {
        return mFlagDays;
    }

    /**
     * Keeps a reference to the given list; it must be called before onResume for days to be
     * preselected.
     */
    public void setDeviceEvents(List<DeviceEvent> mDeviceEvents) {
        this.mDeviceEvents = mDeviceEvents;
    }
}
