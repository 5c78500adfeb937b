/*
 * Picks the control screen for an event's value by the event's type: 1 for light, 2 for power and
 * 3 for temperature. The chosen screen goes into the container through the fragment manager this
 * fragment belongs to. The event comes from newInstance or, when absent, from the host
 * WizardEventActivity.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.ui.activities.WizardEventActivity;

public class WizardEventValueFragment extends DaggerFragment {

    private Event mEvent;

    public WizardEventValueFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
    }

    /**
     * A fragment that the system makes anew has no event here; onCreateView takes the host's.
     */
    public static WizardEventValueFragment newInstance(Event event) {
        WizardEventValueFragment fragment = new WizardEventValueFragment();
        fragment.mEvent = event;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wizard_event_action, container, false);
        if (mEvent == null) {
            // The cast needs the host activity to be a WizardEventActivity.
            mEvent = ((WizardEventActivity) getActivity()).getEvent();
        }
        // Any other type adds no control fragment and leaves the container's content as it was.
        if (mEvent.getType() == 1) {
            // commit schedules the replace, so the control fragment appears after this method
            // returns.
            getFragmentManager().beginTransaction().replace(com.galnorex.ble.R.id.container,
                    LightControlFragment.newInstance(mEvent)).commit();
        } else if (mEvent.getType() == 2) {
            getFragmentManager().beginTransaction().replace(com.galnorex.ble.R.id.container,
                    PowerControlFragment.newInstance(mEvent)).commit();
        }else if (mEvent.getType() == 3) {
            getFragmentManager().beginTransaction().replace(com.galnorex.ble.R.id.container,
                    TemperatureControlFragment.newInstance(mEvent)).commit();
        }

        return view;
    }
}
