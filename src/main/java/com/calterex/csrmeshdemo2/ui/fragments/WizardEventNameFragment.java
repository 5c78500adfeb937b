/*
 * Shows the event's current name in an edit field and writes every edit straight back into the
 * Event, trimmed. Whatever step reads the name later gets it from that Event, not from this view.
 * Without an event the field still accepts typing, but nothing is stored.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;

/**
 * First step of the event wizard: the name of the event, written into the event as it is typed.
 */
public class WizardEventNameFragment extends DaggerFragment {

    private Event mEvent;

    public static WizardEventNameFragment newInstance(Event event) {
        WizardEventNameFragment fragment = new WizardEventNameFragment();
        fragment.mEvent = event;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_event_name, container, false);
        EditText name = view.findViewById(R.id.name);
        // The text is set before the watcher is added, so filling the field does not write the
        // name back.
        if (mEvent != null) {
            name.setText(mEvent.getName());
        }
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEvent != null) {
                    // Only the stored name is trimmed: typing "  Morning " saves "Morning" while
                    // the field keeps the spaces.
                    mEvent.setName(s.toString().trim());
                }
            }
        });
        return view;
    }

    /**
     * Left empty; this fragment has no injected fields.
     */
    @Override
    protected void initializeInjector(AppComponent appComponent) {
    }
}
