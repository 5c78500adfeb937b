/*
 * Lists areas, with an optional device details header at position 0, and lets the user pick which
 * areas a device belongs to. The selection lives in mIdsSelected, a fixed-length list of area ids
 * in which 0 marks a free slot. Clicks swap ids and zeros, and getAreasPicked compares the result
 * with the ids passed in. When mShowHeader is set, every list position is offset by one, both when
 * binding and in the removeItem, addItem and moveItem notifications used by animateTo. Header text
 * and button state come from setters that may be called after construction.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.ui.adapters.viewholders.AreaPickerViewHolder;
import com.calterex.csrmeshdemo2.ui.adapters.viewholders.DeviceDetailsHeaderViewHolder;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.interfaces.AreasInterface;

import java.util.ArrayList;
import java.util.List;

public class AreaPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private static final int TYPE_HEADER = 0;

    private static final int TYPE_ITEM = 1;

    private AreasInterface mInterface;

    private static LayoutInflater mInflater;

    private TextView mFirmwareText;
    private TextView mBatteryText;
    private TextView mAttentionButtonText;
    private TextView mOtauButtonText;

    private View.OnClickListener mAttentionClick;
    private View.OnClickListener mOtauClick;
    /**
     * Listeners for the header buttons; each one is attached only if it was set before the header
     * is bound.
     */
    private View.OnClickListener mFavouriteClick;

    private String mFirmwareVersion;
    private String mBatteryLevel;
    private boolean mAttentionButtonEnable;

    /**
     * Filled once by the constructor from the initial ids and afterwards changed only through
     * set(), so its length caps how many areas can be picked.
     */
    private List<Integer> mIdsSelected = new ArrayList<>();

    private List<Area> mAreas;

    /**
     * Kept as passed, without a copy, for comparison in getAreasPicked.
     */
    private List<Integer> mIdsSelectedDefault;

    private Context mContext;
    private Device mDevice;
    private boolean mShowHeader;

    public AreaPickerAdapter(Device device, List<Area> areas, List<Integer> selectedAreaIds, Context context, AreasInterface areasInterface, boolean showHeader) {
        mContext = context;
        mDevice = device;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInterface = areasInterface;
        mIdsSelectedDefault = selectedAreaIds;
        if(selectedAreaIds != null) {
            mIdsSelected.addAll(selectedAreaIds);
        }
        setData(areas);
        mShowHeader = showHeader;
    }

    public void setFavouriteClick(View.OnClickListener favouriteClick){mFavouriteClick = favouriteClick;}

    public void setAttentionClick(View.OnClickListener attentionClick) {
        mAttentionClick = attentionClick;
    }

    public void setOtauClick(View.OnClickListener otauClick) {
        mOtauClick = otauClick;
    }

    public void setFirmwareVersionText(String firmwareVersion){
        mFirmwareVersion = firmwareVersion;
        notifyDataSetChanged();
    }

    public void setBatteryLevelText(String batteryLevelText){
        mBatteryLevel = batteryLevelText;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the new state appears the next time the header is bound.
     */
    public void setAttentionEnable(boolean enable){
        mAttentionButtonEnable = enable;
    }

    public void setData(List<Area> areas) {
        mAreas = new ArrayList<>(areas);
        if(mInterface != null) {
            mInterface.showEmptyView(mAreas.isEmpty());
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null when the picked ids equal the initial ids as collections of equal size, for
     * example [4,0,7] against [7,4,0]. Otherwise it returns the live selection list itself, zeros
     * included.
     */
    public List<Integer> getAreasPicked() {
        if(mIdsSelectedDefault.size() == mIdsSelected.size() && mIdsSelected.containsAll(mIdsSelectedDefault) && mIdsSelectedDefault.containsAll(mIdsSelected)) {
            return null;
        }
        return mIdsSelected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int groupId) {
        if(mContext == null) {
            mContext = parent.getContext();
        }

        if(groupId == TYPE_HEADER) {
            final View view = mInflater.inflate(R.layout.device_details_body, parent, false);
            return new DeviceDetailsHeaderViewHolder(view);
        }else if(groupId == TYPE_ITEM) {
            final View view = mInflater.inflate(R.layout.adapter_area_picker_row, parent, false);
            return new AreaPickerViewHolder(view);
        }

        throw new RuntimeException("Unknown view groupId!");
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 becomes the header, and only when mShowHeader is set.
        if(position == 0 && mShowHeader) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(position == 0 && mShowHeader) {
            final DeviceDetailsHeaderViewHolder deviceDetailsHeaderViewHolder = (DeviceDetailsHeaderViewHolder) holder;
            // The favourite icon reflects mDevice.isFavourite() at the time the header is bound.
            deviceDetailsHeaderViewHolder.favouriteButton.setImageDrawable(mDevice.isFavourite() ? Utils.getDrawable(mContext, R.drawable.ic_favourite_24dp)
                    : Utils.getDrawable(mContext, R.drawable.ic_favourite_unselected_24dp));
            if(mFavouriteClick != null) {
                deviceDetailsHeaderViewHolder.favouriteButton.setOnClickListener(mFavouriteClick);
            }
            mFirmwareText = deviceDetailsHeaderViewHolder.firmwareVersionText;
            mBatteryText = deviceDetailsHeaderViewHolder.batteryLevelText;
            mAttentionButtonText = deviceDetailsHeaderViewHolder.attentioButtonText;
            mOtauButtonText = deviceDetailsHeaderViewHolder.otauButtonText;
            // Firmware, battery, attention and update controls are live only on the Bluetooth
            // channel. On any other channel they are hidden with GONE, and both texts read "Not
            // Avail.".
            if(MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH) {
                if(mAttentionClick != null) {
                    deviceDetailsHeaderViewHolder.attentionButton.setOnClickListener(mAttentionClick);
                }

                if(mOtauClick != null) {
                    deviceDetailsHeaderViewHolder.otauButton.setOnClickListener(mOtauClick);
                }

                mAttentionButtonText.setVisibility(View.VISIBLE);
                mOtauButtonText.setVisibility(View.VISIBLE);

                // INVISIBLE rather than GONE keeps the attention button's space in the layout
                // while it is disabled.
                deviceDetailsHeaderViewHolder.attentionButton.setVisibility(mAttentionButtonEnable ? View.VISIBLE : View.INVISIBLE);
                deviceDetailsHeaderViewHolder.otauButton.setVisibility(View.VISIBLE);
                // A null value leaves whatever text the view already shows.
                if(mFirmwareVersion != null) {
                    mFirmwareText.setText(mFirmwareVersion);
                }
                if(mBatteryLevel != null) {
                    mBatteryText.setText(mBatteryLevel);
                }
            }else{
                mFirmwareText.setText("Not Avail.");
                mBatteryText.setText("Not Avail.");
                mAttentionButtonText.setVisibility(View.GONE);
                mOtauButtonText.setVisibility(View.GONE);
                deviceDetailsHeaderViewHolder.attentionButton.setVisibility(View.GONE);
                deviceDetailsHeaderViewHolder.otauButton.setVisibility(View.GONE);
            }

        }else {
            // Skips past the header, so area 0 sits at adapter position 1 when the header is
            // shown.
            final int areaPosition = mShowHeader ? position - 1 : position;
            final Area areaInfo = mAreas.get(areaPosition);

            AreaPickerViewHolder areaViewHolder = (AreaPickerViewHolder) holder;
            areaViewHolder.areaName.setText(areaInfo.getName());
            // Without an interface the list is display only, with no selection mark and no click
            // handling.
            if (mInterface == null) {
                areaViewHolder.selectedImage.setVisibility(View.GONE);
            } else {
                if (mIdsSelected.contains(areaInfo.getAreaID())) {
                    areaViewHolder.selectedImage.setVisibility(View.VISIBLE);
                    // Selected rows tint the marker and the name with icon_light. Unselected rows
                    // reset both to black, which reused holders need.
                    areaViewHolder.selectedImage.setColorFilter(mContext.getResources().getColor(R.color.icon_light));
                    areaViewHolder.areaName.setTextColor(mContext.getResources().getColor(R.color.icon_light));
                } else {
                    areaViewHolder.selectedImage.setVisibility(View.GONE);
                    areaViewHolder.selectedImage.setColorFilter(Color.BLACK);
                    areaViewHolder.areaName.setTextColor(Color.BLACK);
                }

                areaViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A 0 entry marks a free area slot
                        if (mIdsSelected.contains(areaInfo.getAreaID())) {
                            // Deselecting writes 0 over the area's slot instead of removing it, so
                            // the list length stays the same; for example, tapping area 5 turns
                            // [3,5,0] into [3,0,0].
                            int position = mIdsSelected.indexOf(areaInfo.getAreaID());
                            mIdsSelected.set(position, 0);
                        } else {
                            // Selecting fills the first free slot, so [3,0,0] plus area 5 becomes
                            // [3,5,0]. When the lookup result equals INVALID_VALUE, a toast asks
                            // the user to unselect first and the selection is left unchanged.
                            int position = mIdsSelected.indexOf(0);
                            if(position == Constants.INVALID_VALUE) {
                                Toast.makeText(mContext, "Maximum areas reached. Un-select one area first.", Toast.LENGTH_SHORT).show();
                            }else {
                                mIdsSelected.set(position, areaInfo.getAreaID());
                            }
                        }
                        // Rebinds every row so the marks and colours follow the new selection.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        if(mShowHeader) {
            // One extra position for the header.
            return mAreas.size() + 1;
        }
        return mAreas.size();
    }

    /**
     * Same remove, insert and move passes as in AreaFragmentAdapter, working on mAreas indices;
     * the item methods below add the header offset only when notifying.
     */
    public void animateTo(List<Area> areas) {
        applyAndAnimateRemovals(areas);
        applyAndAnimateAdditions(areas);
        applyAndAnimateMovedItems(areas);
    }

    private void applyAndAnimateRemovals(List<Area> newAreas) {
        // Walking backwards keeps the indices of areas not yet visited valid after each removal.
        for (int i = mAreas.size() - 1; i >= 0; i--) {
            final Area model = mAreas.get(i);
            if (!newAreas.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Area> newAreas) {
        for (int i = 0, count = newAreas.size(); i < count; i++) {
            final Area model = newAreas.get(i);
            if (!mAreas.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Area> newAreas) {
        for (int toPosition = newAreas.size() - 1; toPosition >= 0; toPosition--) {
            final Area model = newAreas.get(toPosition);
            final int fromPosition = mAreas.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public Area removeItem(int position) {
        final Area model = mAreas.remove(position);
        // Converts the mAreas index to an adapter position by skipping the header, so removing
        // area 0 notifies position 1.
        if(mShowHeader) {
            position++;
        }
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Area model) {
        mAreas.add(position, model);
        if(mShowHeader) {
            position++;
        }
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Area model = mAreas.remove(fromPosition);
        mAreas.add(toPosition, model);
        // Both indices shift together, since the header comes before every area.
        if(mShowHeader) {
            fromPosition++;
            toPosition++;
        }
        notifyItemMoved(fromPosition, toPosition);
    }
}
