/*
 * Shows a list of devices. When given an AreasInterface, it lets taps toggle each device's
 * database id in mIdsSelected. Each tap reports a new copy of the selection through
 * onDevicesSelectedChanged and redraws every row, so rows take their selected state from the id
 * list on each bind. setData replaces the whole list and tells the interface whether to show its
 * empty view.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.ui.adapters.viewholders.DevicePickerViewHolder;
import com.calterex.csrmeshdemo2.ui.interfaces.AreasInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Device list whose rows can be picked. Without an interface the rows are read-only: no selection
 * mark and no click listener.
 */
public class DevicePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AreasInterface mInterface;

    private LayoutInflater mInflater;

    private Context mContext;

    private List<Device> mDevices;

    /**
     * Database ids (Device.getDatabaseId) of the picked devices; a copy of the caller's list that taps edit.
     */
    private List<Integer> mIdsSelected = new ArrayList<>();

    public DevicePickerAdapter(List<Device> devices, List<Integer> selectedDeviceIds, Context context, AreasInterface areasInterface) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInterface = areasInterface;
        if (selectedDeviceIds != null) {
            // A null selection starts empty.
            mIdsSelected.addAll(selectedDeviceIds);
        }
        setData(devices);
    }

    public void setData(List<Device> devices) {
        // Copied, so later changes to the caller's list do not reach the adapter unannounced.
        mDevices = new ArrayList<>(devices);
        if (mInterface != null) {
            mInterface.showEmptyView(mDevices.isEmpty());
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.adapter_device_picker_row, parent, false);
        return new DevicePickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Device device = mDevices.get(position);
        DevicePickerViewHolder deviceViewHolder = (DevicePickerViewHolder) holder;
        deviceViewHolder.areaName.setText(device.getName());
        // Light and temperature devices get their own icons; every other type gets the launcher
        // icon.
        deviceViewHolder.iconImage.setImageResource(device.getType() == Device.TYPE_LIGHT ? R.drawable.ic_light_36dp
                : device.getType() == Device.TYPE_TEMPERATURE ? R.drawable.ic_heating_temperature_36dp
                : R.mipmap.ic_launcher);

        // Holders are recycled, so a read-only bind must clear any mark and listener left by an
        // earlier bind.
        if (mInterface == null) {
            deviceViewHolder.selectedImage.setVisibility(View.GONE);
            deviceViewHolder.itemView.setOnClickListener(null);
            return;
        }

        final boolean selected = mIdsSelected.contains(device.getDatabaseId());
        // One colour is used for the mark, the name and the icon: the icon_light colour when
        // picked, black otherwise.
        int color = selected ? mContext.getResources().getColor(R.color.icon_light) : Color.BLACK;
        deviceViewHolder.selectedImage.setVisibility(selected ? View.VISIBLE : View.GONE);
        deviceViewHolder.selectedImage.setColorFilter(color);
        deviceViewHolder.areaName.setTextColor(color);
        deviceViewHolder.iconImage.setColorFilter(color);

        deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIdsSelected.contains(device.getDatabaseId())) {
                    // Boxed so that List.remove removes the id by value; remove(int) would remove
                    // by index.
                    mIdsSelected.remove(Integer.valueOf(device.getDatabaseId()));
                } else {
                    mIdsSelected.add(device.getDatabaseId());
                }
                // Sends a fresh copy, so the receiver cannot change the adapter's own list.
                mInterface.onDevicesSelectedChanged(new ArrayList<>(mIdsSelected));
                // Redraws all rows, so this row's colour and mark follow the new state.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }
}
