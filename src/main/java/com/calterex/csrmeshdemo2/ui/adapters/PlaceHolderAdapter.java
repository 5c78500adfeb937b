/*
 * Shows places in a RecyclerView from the adapter's own copy of the list, and tells the
 * PlacesInterface whether to show its empty view whenever the whole list is set. Each bound row
 * shows the name, a subtitle chosen by the passphrase, an icon from a constant table, a rounded
 * coloured background and a check mark on the place whose id matches the latest used id kept by
 * Utils. Tapping a row stores that id and rebinds every row so the check mark moves. animateTo
 * turns the current list into a new one through single removes, inserts and moves, so each change
 * can be animated.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.ui.adapters.viewholders.PlaceViewHolder;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.interfaces.PlacesInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter used to view places.
 */
public class PlaceHolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater mInflater;
    private PlacesInterface mPlacesInterface;
    private List<Place> mData = Collections.emptyList();
    /**
     * Filled lazily from the first parent in onCreateViewHolder; binding reads it, and
     * RecyclerView creates a holder before it binds one.
     */
    private Context mContext;

    public PlaceHolderAdapter(Context context, PlacesInterface placesInterface, List<Place> data) {
        mInflater = LayoutInflater.from(context);
        mData = new ArrayList<>(data);
        mPlacesInterface = placesInterface;
        placesInterface.showEmptyView(mData.isEmpty());
    }

    /**
     * Replaces the list at once and rebinds without per-item animations; animateTo gives animated
     * changes.
     */
    public void setData(List<Place> data) {
        mData = new ArrayList<>(data);
        mPlacesInterface.showEmptyView(mData.isEmpty());
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (mContext == null)
            mContext = viewGroup.getContext();
        View view = mInflater.inflate(R.layout.adapter_placeholder, viewGroup, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final Place placeInformation = mData.get(i);
        PlaceViewHolder customViewHolder = (PlaceViewHolder) viewHolder;
        customViewHolder.name.setText(placeInformation.getName());
        // A passphrase equal to "imported" selects the imported-place label, and any other value
        // selects my-place; a null passphrase throws.
        customViewHolder.subtitle.setText(placeInformation.getPassphrase().equals("imported") ? R.string.imported_place : R.string.my_place);
        customViewHolder.settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlacesInterface.goToDetailPlaceActivity(placeInformation.getId());
            }
        });
        // An icon id outside the table throws, and the catch falls back to the first image; with a
        // table of 5 images, icon id 7 shows image 0.
        try {
            customViewHolder.placeImage.setImageDrawable(mContext.getResources().getDrawable(Constants.images_picker[placeInformation.getIconID()]));
        } catch (Exception e) {
            customViewHolder.placeImage.setImageDrawable(mContext.getResources().getDrawable(Constants.images_picker[0]));
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(placeInformation.getColor());
        gradientDrawable.setCornerRadius(10);
        customViewHolder.icon.setBackgroundDrawable(gradientDrawable);
        // Only the place matching the stored id gets a visible check mark; every other row hides
        // it, which also clears the mark from a recycled holder.
        if (Utils.getLatestPlaceIdUsed(mContext) == placeInformation.getId()) {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(mContext.getResources().getColor(R.color.background_tile_hr));
            gradientDrawable.setCornerRadius(50);
            customViewHolder.check.setBackgroundDrawable(gradientDrawable);
            customViewHolder.check.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.check.setVisibility(View.GONE);
        }
        customViewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the tapped place as latest used, then rebinds all rows so the check mark
                // moves to it.
                Utils.setLatestPlaceIdUsed(mContext, placeInformation.getId());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Order matters. For current [A,B,C] and new [C,A,D]: removals drop B, giving [A,C]; additions
     * insert D at index 2, giving [A,C,D]; moves, scanning from the end, shift A from 0 to 1,
     * giving [C,A,D]. contains and indexOf rely on Place equality.
     */
    public void animateTo(List<Place> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Walks backwards so that removing index i does not shift items that have not been checked
     * yet.
     */
    private void applyAndAnimateRemovals(List<Place> newModels) {
        for (int i = mData.size() - 1; i >= 0; i--) {
            final Place model = mData.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Each missing item is inserted at its index in the new list; the move pass fixes any order
     * that is still wrong.
     */
    private void applyAndAnimateAdditions(List<Place> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Place model = newModels.get(i);
            if (!mData.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks from the last target index down, reading fromPosition from the current list each time,
     * since every earlier move shifts indexes.
     */
    private void applyAndAnimateMovedItems(List<Place> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Place model = newModels.get(toPosition);
            final int fromPosition = mData.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public Place removeItem(int position) {
        final Place model = mData.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Place model) {
        mData.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing then adding keeps the size unchanged; the move is notified with both indexes as
     * they were before the change.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final Place model = mData.remove(fromPosition);
        mData.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
