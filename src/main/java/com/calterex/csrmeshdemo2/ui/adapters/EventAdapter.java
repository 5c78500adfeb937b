/*
 * Shows events in a RecyclerView, with an icon and sub-line chosen by event type, and passes row
 * clicks and switch toggles to an EventsInterface. Rows come from a list that setData replaces
 * whole. animateTo instead edits the list in place by removals, additions and moves, in that
 * order, and notifies each change so RecyclerView can animate it. Dagger injection runs from
 * onCreateViewHolder through initDagger, which ends in initializeInjector.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.data.model.status.StatusManager;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerEventAdapterComponent;
import com.calterex.csrmeshdemo2.injector.modules.EventAdapterModule;
import com.calterex.csrmeshdemo2.ui.adapters.viewholders.EventViewHolder;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.interfaces.EventsInterface;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Adapter create the view model for an event object
 */
public class EventAdapter extends DaggerRecyclerViewAdapter {

    @Inject
    StatusManager mStatusManager;

    /**
     * animateTo and its helpers add to and remove from this list, so it must be mutable when they
     * run.
     */
    private List<Event> mData = Collections.emptyList();
    private final LayoutInflater mInflater;
    private EventsInterface mEventInterface;
    private Context mContext;

    public EventAdapter(Context context, EventsInterface eventInterface, List<Event> values) {
        mData = values;
        mInflater = LayoutInflater.from(context);
        mEventInterface = eventInterface;
        notifyDataSetChanged();
    }

    /**
     * Tells the interface whether to show its empty view before notifying, so an empty list swaps
     * the list for that view.
     */
    public void setData(List<Event> events) {
        mData = events;
        mEventInterface.showEmptyView(mData.isEmpty());
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row with the same data.
     */
    public void updateStatus() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        initDagger(mContext);
        // The context is taken from the first parent and kept for the string and drawable lookups
        // in onBindViewHolder.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View eventTile = mInflater.inflate(R.layout.row_event, parent, false);
        return new EventViewHolder(eventTile);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final EventViewHolder vh = (EventViewHolder) holder;
        final Event event = mData.get(i);

        if (event.getType() == 1) {
            // Light color event: value holds the RGB color

            vh.icon.setImageDrawable(Utils.getDrawable(mContext, R.drawable.ic_light_36dp));
            vh.subNameIcon.setVisibility(View.VISIBLE);
            // The value is cast to a packed int color; the sub-icon tint uses only its red, green
            // and blue, so alpha is always opaque.
            int color = (int) event.getValue();

            float[] hsv = new float[3];
            Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
            vh.subNameIcon.setColorFilter(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
            // Intensity is the HSV value scaled to a percent and truncated: rgb(128,0,0) gives V =
            // 128/255 ≈ 0.502, shown as "50 %"; any fully bright channel gives "100 %".
            String intensityText = mContext.getString(R.string.intensity) + " " + (int) (hsv[2] * 100) + " %";
            vh.subNameText.setText(intensityText);

        } else if (event.getType() == 2){
            // Type 2 only sets the icon; the sub-name text is cleared and the sub-name icon hidden.
            vh.icon.setImageDrawable(Utils.getDrawable(mContext, R.drawable.ic_heating_temperature_36dp));
            vh.subNameText.setText("");
            vh.subNameIcon.setVisibility(View.GONE);
        } else if (event.getType() == 3) {
            // Heater event: value holds the temperature
            vh.icon.setImageDrawable(Utils.getDrawable(mContext, R.drawable.ic_heating_temperature_36dp));
            String temp = event.getValue() + " \u00B0C";
            vh.subNameText.setText(temp);
            vh.subNameIcon.setVisibility(View.GONE);
        }

        vh.deviceName.setText(event.getName());
        // Clearing the listener before setChecked stops a recycled holder's old listener from
        // calling enableEvent for the event it showed before.
        vh.enable.setOnCheckedChangeListener(null);
        vh.enable.setChecked(event.isActive());

        // Both listeners capture this row's event, so they report its id, not the position.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventInterface.goToEventActivity(event.getId());
            }
        });

        vh.enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                mEventInterface.enableEvent(event.getId(), checked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /*
    * Methods for updating the list
    * */
    public void animateTo(List<Event> events) {
        applyAndAnimateRemovals(events);
        applyAndAnimateAdditions(events);
        applyAndAnimateMovedItems(events);
    }

    private void applyAndAnimateRemovals(List<Event> newEvents) {
        // Walks backwards so removing an item does not shift the indices still to be visited.
        for (int i = mData.size() - 1; i >= 0; i--) {
            final Event model = mData.get(i);
            if (!newEvents.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Event> newEvents) {
        for (int i = 0, count = newEvents.size(); i < count; i++) {
            final Event model = newEvents.get(i);
            if (!mData.contains(model)) {
                // Inserts at the item's index in the new list; after removals, earlier positions
                // already hold only kept items.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Event> newEvents) {
        // Walks from the end and looks up the current index each time, because every move shifts
        // other items.
        for (int toPosition = newEvents.size() - 1; toPosition >= 0; toPosition--) {
            final Event model = newEvents.get(toPosition);
            final int fromPosition = mData.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public Event removeItem(int position) {
        final Event model = mData.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Event model) {
        mData.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removes and re-inserts one item, then sends a single move notice instead of a removal and an
     * insertion.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final Event model = mData.remove(fromPosition);
        mData.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerEventAdapterComponent.builder().appComponent(appComponent)
                .eventAdapterModule(new EventAdapterModule(this))
                .build().inject(this);
    }
}
