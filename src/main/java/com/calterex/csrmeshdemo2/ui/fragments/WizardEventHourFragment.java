/*
 * Lets the user type a repeat interval in hours for an event, prefilled from the first of any
 * events handed in through setDeviceEvents whenever the fragment resumes. The keyboard's Done key
 * hides the keyboard and clears focus, and getRecurringTime parses the text back into an int.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.events.DeviceEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.ui.utils.CustomEditText;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WizardEventHourFragment extends DaggerFragment {

    private CustomEditText mHoursText;
    private List<DeviceEvent> mDeviceEvents = null;

    public WizardEventHourFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
    }

    public static WizardEventHourFragment newInstance() {
        return new WizardEventHourFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Register to bus
        App.bus.register(this);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wizard_hour, container, false);
        // getRecurringTime reads this field too, so it needs the view to have been created first.
        mHoursText = (CustomEditText) view.findViewById(R.id.hours);
        // Only IME_ACTION_DONE is consumed; returning false for other actions leaves their default
        // handling in place.
        mHoursText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mHoursText != null) {
                        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(mHoursText.getWindowToken(), 0);
                        mHoursText.clearFocus();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so it rewrites the field with the event's value each time. toHours
        // truncates, so a repeat of 5400000 ms (90 minutes) shows 1.
        if (mDeviceEvents != null && mDeviceEvents.size() > 0) {
            long repeatMls = mDeviceEvents.get(0).getRepeatMls();
            long hours = TimeUnit.MILLISECONDS.toHours(repeatMls);
            mHoursText.setText(String.valueOf(hours));
        }
    }

    public int getRecurringTime() {
        // Empty text counts as 0. Any other text goes to Integer.parseInt, which throws
        // NumberFormatException if the text isn't a whole number.
        if (mHoursText.getText().toString().length() == 0)
            return 0;

        return Integer.parseInt(mHoursText.getText().toString());
    }

    /**
     * Must be called before onResume for the hours to be prefilled.
     */
    public void setDeviceEvents(List<DeviceEvent> mDeviceEvents) {
        this.mDeviceEvents = mDeviceEvents;
    }
}
