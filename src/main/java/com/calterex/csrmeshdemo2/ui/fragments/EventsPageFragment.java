/*
 * Shows the stored events in a RecyclerView and lets the user enable or disable one of them.
 * onResume reloads the list from DBManager and registers for the bus each time, and onPause
 * unregisters. enableEvent shows a blocking progress dialog and groups the event's device events
 * into a map from device id to a bitmask of device event ids. nextEventToChange drains that map;
 * once it is empty, the dialog is hidden and the event's active flag is saved. Bus responses drive
 * the rest: a sent action calls nextEventToChange again, and a timeout on the expected message
 * clears the map and reports an error.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.events.DeviceEvent;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerEventsPageFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.EventsPageFragmentModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailEventActivity;
import com.calterex.csrmeshdemo2.ui.activities.MainActivity;
import com.calterex.csrmeshdemo2.ui.adapters.EventAdapter;
import com.calterex.csrmeshdemo2.ui.adapters.FavDeviceAdapter;
import com.calterex.csrmeshdemo2.ui.interfaces.EventsInterface;
import com.calterex.csrmeshdemo2.ui.utils.DividerItemDecoration;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

/**
 * Displays the list of events
 */
public class EventsPageFragment extends BusDaggerFragment implements EventsInterface {
    /**
     * Bundle key for the event type, so the type is kept when the fragment is re-created from its
     * arguments.
     */
    private static final String ARG_CATEGORY = "category";
    private WeakReference<MainActivity> mActivity;
    @Inject
    DBManager dbManager;
    private RecyclerView mRecyclerView;
    private RelativeLayout mEmptyView;

    /**
     * Pending work for enableEvent: device id mapped to a bitmask where bit n is set for device
     * event id n. enableEvent fills it, and nextEventToChange or onErrorEditingAction empties it.
     */
    private HashMap <Integer, Integer> mEventsToChange = new HashMap<Integer, Integer>();
    /**
     * The entry most recently taken from mEventsToChange, as (device id, bitmask).
     */
    private Pair<Integer, Integer> mCurrentEvent;
    private FavDeviceAdapter mAdapter;
    /**
     * Event type filter: 0 lists all events, and any other value lists only events of that type.
     */
    private int mType;
    private DialogMaterial mDialog;
    /**
     * The (event id, new active state) from the last enableEvent call, written to the database
     * once the map has been drained.
     */
    private Pair<Integer, Boolean> mEventEnable;

    public static EventsPageFragment newInstance(final int type) {
        EventsPageFragment fragment = new EventsPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, type);
        fragment.setArguments(args);
        // Set directly as well as in the arguments, so the value is already there when onAttach
        // falls back to it.
        fragment.mType = type;

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mActivity = new WeakReference<>((MainActivity) context);
            // Arguments take priority when present; otherwise the value set in newInstance is
            // kept.
            if (getArguments() != null)
                mType = getArguments().getInt(ARG_CATEGORY, mType);
            mActivity.get().onSectionAttached(mType);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DeviceController callback interface.");
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        unregisterForBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerForBus();

        List<Event> events;
        // Runs on every resume, so returning from DetailEventActivity shows fresh data.
        // mRecyclerView is already set because onCreateView runs before onResume.
        if (mType == 0)
            events = dbManager.getAllEvents();
        else
            events = dbManager.getAllEventsByType(mType);

        // The fragment itself is passed as the EventsInterface callback.
        EventAdapter adapter = new EventAdapter(getContext(), this, events);
        mRecyclerView.setAdapter(adapter);
        showEmptyView(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_events_page, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rv_devices_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity.get()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity.get(), 1));

        mEmptyView = (RelativeLayout) v.findViewById(R.id.empty_view);
        return v;
    }

    //EventsInterface
    @Override
    public void goToEventActivity(int id) {
        Intent intent = new Intent(mActivity.get(), DetailEventActivity.class);
        intent.putExtra("EXTRA_EVENT", id);
        startActivity(intent);
    }

    @Override
    public void showEmptyView(boolean show) {
        if (show){
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else{
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void enableEvent(int id, boolean enable) {
        // Leftover entries from an earlier request are dropped before the new one is built.
        mEventsToChange.clear();
        mEventEnable = new Pair<>(id, enable);

        showProgress();
        Event event = dbManager.getEvent(id);
        // An unknown id ends the request at once: an error toast is shown, the dialog is closed
        // and nothing is saved.
        if (event == null) {
            Toast.makeText(getContext(), R.string.event_error_updating, Toast.LENGTH_SHORT).show();
            hideProgress();
        }
        else {
            for (int i = 0; i < event.getDeviceEvents().size(); i++) {
                DeviceEvent deviceEvent = event.getDeviceEvents().get(i);
                int elements = 0;
                // For a device not yet in the map, get returns null and unboxing it throws, so
                // elements stays 0.
                try {
                    elements = mEventsToChange.get(deviceEvent.getDeviceId());
                }catch (Exception e){
                    //If there is no value, prevent the crash
                }
                // Example: device 7 with device event ids 1 and 3 gives 0b0010 | 0b1000 = 10. Java
                // uses only the low five bits of the shift count, so an id of 32 sets bit 0 again.
                elements |= (1 << deviceEvent.getDeviceEventId());
                mEventsToChange.put(deviceEvent.getDeviceId(), elements);
            }
            nextEventToChange();
        }
    }

    private void showProgress() {
        // A new dialog is built on every call. Back and outside touches cannot cancel it, so only
        // hideProgress closes it.
        mDialog = new DialogMaterial(getContext(), getString(R.string.setting_action), null);
        TextView textView = new TextView(getContext());
        textView.setText(R.string.please_wait_action);
        mDialog.setBodyView(textView);
        mDialog.setCancelable(false);
        mDialog.setShowProgress(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void hideProgress() {
        // Posted to the UI thread because bus callbacks also reach it. Nulling mDialog afterwards
        // makes a later call skip the hide.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null)
                    mDialog.hide();

                mDialog = null;
            }
        });
    }

    private void nextEventToChange() {
        // Each pass takes one key, stores it in mCurrentEvent, removes it and recurses. A single
        // call therefore empties the whole map and then reaches the completion branch.
        Iterator it = mEventsToChange.keySet().iterator();
        if (it.hasNext()) {
            int key = (int)it.next();
            int elements = mEventsToChange.get(key);
            mCurrentEvent = new Pair<>(key, elements);
            mEventsToChange.remove(key);

            nextEventToChange();
        }
        else {
            Toast.makeText(getContext(), R.string.event_updated, Toast.LENGTH_SHORT).show();
            hideProgress();

            // The active flag is written only here, after the map is empty.
            if (mEventEnable != null && mEventEnable.first != null){
                Event event = dbManager.getEvent(mEventEnable.first);
                event.setActive(mEventEnable.second);
                dbManager.createOrUpdateEvent(event);
            }
        }
    }

    @Override
    protected void initializeInjector(AppComponent appComponent){
        // Builds the component from the app component and a module bound to this fragment, then
        // injects dbManager.
        DaggerEventsPageFragmentComponent.builder().appComponent(appComponent)
                .eventsPageFragmentModule(new EventsPageFragmentModule(this))
                .build().inject(this);
    }

    /**
     * Receive the BUS events
     * @param event
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        // A TIMEOUT that is not an edit failure falls through, so it also runs nextEventToChange.
        // An edit failure stops after onErrorEditingAction.
        switch (event.what) {
            case TIMEOUT:
                if (event.data.getInt("_EXPECTEDMESSAGE") == 235) {
                    onErrorEditingAction();
                    break;
                }
            // ACTION_SENT moves on to the next pending entry.
            case ACTION_SENT:
                nextEventToChange();
                break;

            default:
                break;
        }
    }

    /**
     * Clearing the map drops the remaining entries.
     */
    private void onErrorEditingAction() {
        mEventsToChange.clear();
        // This path never writes the active flag, because only the completion branch of
        // nextEventToChange saves it.
        Toast.makeText(getContext(), R.string.event_error_updating, Toast.LENGTH_SHORT).show();
        hideProgress();
    }
}
