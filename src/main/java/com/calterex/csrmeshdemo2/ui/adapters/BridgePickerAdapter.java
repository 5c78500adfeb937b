/*
 * Shows discovered Bluetooth bridges as rows labelled with their address and the launcher icon,
 * and reports a tapped device to BridgeInterface. setData flattens the map to its values, so row
 * order follows HashMap iteration order rather than the order in which devices were added. Each
 * setData call replaces the list and, when an interface is present, reports whether the list is
 * empty.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.ui.adapters.viewholders.DevicePickerViewHolder;
import com.calterex.csrmeshdemo2.ui.interfaces.BridgeInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BridgePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private BridgeInterface mInterface;

    private static LayoutInflater mInflater;
    private Context mContext;
    private List<BluetoothDevice> mDevices;

    /**
     * The interface parameter is stored as mInterface and may be null, which makes the list
     * display only.
     */
    public BridgePickerAdapter(HashMap<String, BluetoothDevice> devices, Context context, BridgeInterface areasInterface) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInterface = areasInterface;
        setData(devices);
    }

    public void setData(HashMap<String, BluetoothDevice> devices) {
        mDevices = new ArrayList<>(devices.values());
        if(mInterface != null) {
            mInterface.showEmptyView(mDevices.isEmpty());
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int groupId) {
        // Fills mContext only when the constructor left it null.
        if(mContext == null) {
            mContext = parent.getContext();
        }

        final View view = mInflater.inflate(R.layout.adapter_device_picker_row, parent, false);
        return new DevicePickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final BluetoothDevice deviceInfo = mDevices.get(position);

            DevicePickerViewHolder deviceViewHolder = (DevicePickerViewHolder)holder;
            deviceViewHolder.areaName.setText(deviceInfo.getAddress());
            deviceViewHolder.iconImage.setImageResource(R.mipmap.ic_launcher);
            if(mInterface == null) {
                deviceViewHolder.selectedImage.setVisibility(View.GONE);
            }else {
                // Rows never show a selection mark; colours are reset to black on every bind so
                // reused holders look the same.
                deviceViewHolder.selectedImage.setVisibility(View.GONE);
                deviceViewHolder.selectedImage.setColorFilter(Color.BLACK);
                deviceViewHolder.areaName.setTextColor(Color.BLACK);
                deviceViewHolder.iconImage.setColorFilter(Color.BLACK);

                deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes on the device captured for this row, then rebinds all rows.
                        mInterface.onBridgeSelected(deviceInfo);
                        notifyDataSetChanged();
                    }
                });
            }
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }
}
