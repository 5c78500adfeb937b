/*
 * Lists the events that are switched on. onResume reads every event through the DBManager taken in
 * initializeInjector, keeps those whose isActive is true, and hands them to a new EventAdapter
 * with this fragment as its EventsInterface. The adapter calls back into goToEventActivity,
 * enableEvent and showEmptyView. Both paths open DetailEventActivity, and coming back resumes this
 * fragment, which rebuilds the list.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.ui.activities.DetailEventActivity;
import com.calterex.csrmeshdemo2.ui.adapters.EventAdapter;
import com.calterex.csrmeshdemo2.ui.interfaces.EventsInterface;
import com.calterex.csrmeshdemo2.ui.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * "Activities" tab of the favourites: the events that are switched on. Tapping one, or its
 * switch, opens the event, where it is switched on or off.
 */
public class FavActivitiesFragment extends DaggerFragment implements EventsInterface {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private DBManager mDbManager;
    private RecyclerView mRecyclerView;
    private View mEmptyView;

    public static FavActivitiesFragment newInstance(int sectionNumber) {
        FavActivitiesFragment fragment = new FavActivitiesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_page, container, false);
        // Assigned here because onResume reuses it to attach each new adapter.
        mRecyclerView = view.findViewById(R.id.rv_devices_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        mEmptyView = view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<Event> activeEvents = new ArrayList<>();
        for (Event event : mDbManager.getAllEvents()) {
            if (event.isActive()) {
                activeEvents.add(event);
            }
        }
        // A new adapter on every resume, so changes made on the detail screen show when this tab
        // comes back.
        mRecyclerView.setAdapter(new EventAdapter(getContext(), this, activeEvents));
        // The empty view follows the filtered list, so it shows when events exist but none is
        // active.
        showEmptyView(activeEvents.isEmpty());
    }

    @Override
    public void goToEventActivity(int eventId) {
        Intent intent = new Intent(getActivity(), DetailEventActivity.class);
        // The event is passed by id under EXTRA_EVENT.
        intent.putExtra(DetailEventActivity.EXTRA_EVENT, eventId);
        startActivity(intent);
    }

    @Override
    public void showEmptyView(boolean shouldShow) {
        // Does nothing until onCreateView has set mEmptyView.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void enableEvent(int eventId, boolean enabled) {
        // Switching an event on or off sends its actions to the devices; DetailEventActivity does
        // that.
        goToEventActivity(eventId);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // No component lists this fragment; the database comes straight from the app graph.
        mDbManager = appComponent.getDBManager();
    }
}
