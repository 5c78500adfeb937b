/*
 * Collects an event's start date and time and whether and how it repeats. Tapping the date or time
 * label opens a picker dialog seeded from mStartDate; the dialog's callback updates that Calendar
 * and calls updateTime to reformat both labels. A switch shows or hides a tabbed ViewPager of
 * repeat pages. onPageSelected records the current page, and getType and getRecurringTime ask the
 * pager adapter for that page's value, returning -1 while repeat is off.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.ui.adapters.WizardEventTimePagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WizardEventTimeFragment extends DaggerFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener, ViewPager.OnPageChangeListener {

    private TextView mTimeText;
    private TextView mDateText;
    private Switch mRepeatSwitch;
    private SimpleDateFormat mDateSdf;
    private SimpleDateFormat mTimeSdf;
    private TimePickerDialog mTimePicker;
    private DatePickerDialog mDatePicker;
    private ViewPager mViewPager;
    private WizardEventTimePagerAdapter mAdapter;
    private TabLayout mTabLayout;
    /**
     * Index of the selected repeat page; it starts at 0 and changes only through onPageSelected.
     */
    private int mPosition;
    private Calendar mStartDate;

    public WizardEventTimeFragment() {
        // Both formatters use the default locale, so day names, month names and the AM/PM marker
        // follow the device language.
        mDateSdf = new SimpleDateFormat("EEE, dd MMM yyyy");
        mTimeSdf = new SimpleDateFormat("h:mm a");
        // Required empty public constructor
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
    }

    public static WizardEventTimeFragment newInstance(Event event) {
        return new WizardEventTimeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wizard_event_time, container, false);
        mRepeatSwitch = (Switch) view.findViewById(R.id.repeat_switch);
        mRepeatSwitch.setOnCheckedChangeListener(this);

        // This id comes from com.galnorex.ble.R, and onClick must compare against the same id.
        mTimeText = (TextView) view.findViewById(com.galnorex.ble.R.id.systemTimeTv);
        mTimeText.setOnClickListener(this);

        mDateText = (TextView) view.findViewById(R.id.date);
        mDateText.setOnClickListener(this);

        /* ViewPager */
        mViewPager = (ViewPager) view.findViewById(R.id.event_pager);
        mViewPager.addOnPageChangeListener(this);
        mAdapter = new WizardEventTimePagerAdapter(getChildFragmentManager(), getActivity());
        mViewPager.setAdapter(mAdapter);

        /* Tab Layout */
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);

        // Starts at the current moment. The seconds and milliseconds of this instant stay in the
        // value, since the pickers set only year, month, day, hour and minute.
        mStartDate = Calendar.getInstance();

        updateTime();

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // INVISIBLE keeps the space of the pager and tabs in the layout, so toggling the switch
        // doesn't shift the views around them.
        mViewPager.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        mTabLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Keeps the chosen date and replaces only hour and minute; onDateSet does the reverse, so
        // either picker can be used first.
        mStartDate.set(mStartDate.get(Calendar.YEAR), mStartDate.get(Calendar.MONTH),
                mStartDate.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
        updateTime();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mStartDate.set(year, monthOfYear, dayOfMonth, mStartDate.get(Calendar.HOUR_OF_DAY),
                mStartDate.get(Calendar.MINUTE));
        updateTime();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.date) {
            // A new dialog is built on each tap, so it opens at the current mStartDate.
            mDatePicker = new DatePickerDialog(getActivity(), this, mStartDate.get(Calendar.YEAR),
                    mStartDate.get(Calendar.MONTH), mStartDate.get(Calendar.DAY_OF_MONTH));
            mDatePicker.show();
        } else if (id == com.galnorex.ble.R.id.systemTimeTv) {
            // false asks for a 12-hour clock, matching the h:mm a label.
            mTimePicker = new TimePickerDialog(getActivity(), this, mStartDate.get(Calendar.HOUR_OF_DAY),
                    mStartDate.get(Calendar.MINUTE), false);
            mTimePicker.show();
        }
    }

    private void updateTime() {
        mDateText.setText(mDateSdf.format(mStartDate.getTime()));
        mTimeText.setText(mTimeSdf.format(mStartDate.getTime()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Epoch milliseconds of mStartDate, including its seconds and milliseconds.
     */
    public long getStartTime() {
        return mStartDate.getTime().getTime();
    }

    /**
     * Returns the page index only when repeat is on and that page reports a non-zero value. With
     * repeat on, page 1 and a value of 0, this returns -1 while getRecurringTime returns 0.
     */
    public int getType() {
        if (!mRepeatSwitch.isChecked() || mAdapter.getReccurringTime(mPosition) == 0)
            return -1;
        else
            return mPosition;
    }

    public int getRecurringTime() {
        if (!mRepeatSwitch.isChecked())
            return -1;
        else
            return mAdapter.getReccurringTime(mPosition);
    }
}
