/*
 * Runs in one of two modes, chosen by the factory that built it. With an id it is a read-only view
 * of that id's reported temperature: it registers on the bus while resumed and re-reads
 * StatusManager on each status change. With an Event it hides the reading and edits the event's
 * value through up and down buttons. Whether mEvent is null selects the mode in onCreateView and
 * onResume. The Event is held only in a field, not in the arguments bundle.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.data.model.status.StatusManager;
import com.calterex.csrmeshdemo2.data.model.status.TemperatureStatus;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerTemperatureControlFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.TemperatureControlFragmentModule;
import com.calterex.csrmeshdemo2.R;
import com.squareup.otto.Subscribe;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Temperature page. Built for a device or group id it shows the temperature last reported for
 * that id (StatusManager), refreshed on every DEVICE_STATUS_CHANGE. Built for an event it edits
 * the desired temperature the event sets, in half degrees.
 */
public class TemperatureControlFragment extends BusDaggerFragment {

    /**
     * Each button press moves the desired value by half a degree, for example from 20.0 to 20.5.
     */
    private static final double STEP = 0.5;
    /**
     * Used when the event's value is exactly 0, which is treated as not yet set.
     */
    private static final double DEFAULT_DESIRED = 20.0;

    @Inject
    StatusManager mStatusManager;

    private static final String ARG_ID = "id";

    private int mId;
    private Event mEvent;

    private TextView mCurrentText;
    private TextView mDesiredText;

    /**
     * Live mode. The id is saved in the arguments so onCreateView can read it back after the
     * fragment is rebuilt.
     */
    public static TemperatureControlFragment newInstance(int id) {
        TemperatureControlFragment fragment = new TemperatureControlFragment();
        fragment.mId = id;
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Event mode. No arguments are set, so mId stays 0.
     */
    public static TemperatureControlFragment newInstance(Event event) {
        TemperatureControlFragment fragment = new TemperatureControlFragment();
        fragment.mEvent = event;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mId = getArguments().getInt(ARG_ID, mId);
        }
        View view = inflater.inflate(R.layout.fragment_temperature_control, container, false);
        mCurrentText = view.findViewById(R.id.temperature);
        mDesiredText = view.findViewById(R.id.value);
        ImageButton upButton = view.findViewById(R.id.button_up);
        ImageButton downButton = view.findViewById(R.id.button_down);

        if (mEvent == null) {
            // Live page: only the reported temperature is shown.
            mDesiredText.setVisibility(View.GONE);
            upButton.setVisibility(View.GONE);
            downButton.setVisibility(View.GONE);
            updateCurrentTemperature();
        } else {
            mCurrentText.setVisibility(View.GONE);
            // Exactly 0 becomes 20.0. This also applies to a value that stepping down brought to
            // 0.0 if the view is built again.
            if (mEvent.getValue() == 0) {
                mEvent.setValue(DEFAULT_DESIRED);
            }
            upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps from the value stored in the event, not from the displayed text, so
                    // presses add up: 20.0, 20.5, 21.0. No bound is applied.
                    setDesired(mEvent.getValue() + STEP);
                }
            });
            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDesired(mEvent.getValue() - STEP);
                }
            });
            // Shows the starting value; this also writes it back into the event.
            setDesired(mEvent.getValue());
        }
        return view;
    }

    private void setDesired(double value) {
        mEvent.setValue(value);
        // One decimal place in the default locale, so 20.5 shows as "20,5°C" where a comma is the
        // decimal separator.
        mDesiredText.setText(String.format(Locale.getDefault(), "%.1f\u00b0C", value));
    }

    private void updateCurrentTemperature() {
        // Null until onCreateView sets it, so a resume or bus event before then does nothing.
        if (mCurrentText == null) {
            return;
        }
        TemperatureStatus status = mStatusManager.getDeviceStatus(mId);
        // Shows "--" when the id has no status, or when the temperature still equals
        // Double.MIN_VALUE, which is treated here as no reading.
        if (status == null || status.getCurrentTemperature() == Double.MIN_VALUE) {
            mCurrentText.setText("--");
        } else {
            mCurrentText.setText(String.format(Locale.getDefault(), "%.1f\u00b0C", status.getCurrentTemperature()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only live mode listens on the bus; event mode shows no reading to refresh.
        if (mEvent == null) {
            registerForBus();
            updateCurrentTemperature();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerForBus in onResume, so a paused page gets no status events.
        unregisterForBus();
    }

    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        // Otto delivers on the posting thread, so the text update is posted to the UI thread. If
        // getActivity() returns null, the fragment is detached and the event is dropped.
        if (event.what == MeshSystemEvent.SystemEvent.DEVICE_STATUS_CHANGE && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCurrentTemperature();
                }
            });
        }
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerTemperatureControlFragmentComponent.builder()
                .appComponent(appComponent)
                .temperatureControlFragmentModule(new TemperatureControlFragmentModule(this))
                .build()
                .inject(this);
    }
}
