/*
 * Shows areas as RecyclerView rows, each with its name and a device count fetched from
 * AreasInterface, and sends taps on the row and on its settings button to two different interface
 * callbacks. The adapter keeps its own copy of the list. setData replaces that copy wholesale,
 * while animateTo edits it in place through removeItem, addItem and moveItem so RecyclerView gets
 * per-item notifications. Both the constructor and setData report emptiness to the interface so it
 * can toggle its empty view.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.ui.adapters.viewholders.AreaViewHolder;
import com.calterex.csrmeshdemo2.ui.interfaces.AreasInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private AreasInterface mAreasInterface;

    private final LayoutInflater mInflater;

    /**
     * Filled from the parent in onCreateViewHolder because the constructor does not keep its
     * context; onBindViewHolder needs it for the string lookup.
     */
    private Context mContext;

    private List<Area> mData = Collections.emptyList();

    public AreaFragmentAdapter(Context context, AreasInterface areasInterface, List<Area> data) {
        mAreasInterface = areasInterface;
        mInflater = LayoutInflater.from(context);
        // A new ArrayList, so the in-place edits made by animateTo never reach the caller's list.
        mData = new ArrayList<>(data);
        mAreasInterface.showEmptyView(mData.isEmpty());
    }

    public void setData(List<Area> data) {
        mData = new ArrayList<>(data);
        mAreasInterface.showEmptyView(mData.isEmpty());
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int groupId) {
        if(mContext == null) {
            mContext = parent.getContext();
        }

        View view = mInflater.inflate(R.layout.adapter_area_row, parent, false);
        return new AreaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final Area areaInformation = mData.get(position);
            final int numberDevicesInArea = mAreasInterface.getNumberDevicesInArea(areaInformation.getId());

            final AreaViewHolder areaViewHolder = (AreaViewHolder)holder;
            areaViewHolder.areaName.setText(areaInformation.getName());
            // The subtitle is the count, a space, then the lowercased devices string, so a count
            // of 3 is shown as "3 " followed by that lowercased text.
            areaViewHolder.areaSubName.setText(numberDevicesInArea + " " + mContext.getString(R.string.devices).toLowerCase());
            areaViewHolder.settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The settings button and the whole row pass the same area id to different
                    // callbacks.
                    mAreasInterface.goToAreasActivity(areaInformation.getId());
                }
            });

            areaViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAreasInterface.goToAreasControl(areaInformation.getId());
                }
            });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Order matters: removals first, then insertions at their target index, then moves, so the
     * copy ends up matching areas element for element, with matching done by Area.equals. Example:
     * [A,B,C] to [C,A,D] removes B, inserts D at 2 giving [A,C,D], then moves A from 0 to 1,
     * giving [C,A,D].
     */
    public void animateTo(List<Area> areas) {
        applyAndAnimateRemovals(areas);
        applyAndAnimateAdditions(areas);
        applyAndAnimateMovedItems(areas);
    }

    private void applyAndAnimateRemovals(List<Area> newAreas) {
        // Walking backwards keeps the indices of rows not yet visited valid after each removal.
        for (int i = mData.size() - 1; i >= 0; i--) {
            final Area model = mData.get(i);
            if (!newAreas.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Area> newAreas) {
        for (int i = 0, count = newAreas.size(); i < count; i++) {
            final Area model = newAreas.get(i);
            if (!mData.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Area> newAreas) {
        // Also walks from the end; each misplaced model is pulled from its current index and
        // dropped at its target index.
        for (int toPosition = newAreas.size() - 1; toPosition >= 0; toPosition--) {
            final Area model = newAreas.get(toPosition);
            final int fromPosition = mData.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public Area removeItem(int position) {
        final Area model = mData.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Area model) {
        mData.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Area model = mData.remove(fromPosition);
        mData.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
