/*
 * Feeds a ListView with the devices heard during a scan. updateDevices replaces the rows with the
 * given list minus controllers, and getView draws each row's name, icon, UUID and signal strength.
 * setHashSelected keeps one selected UUID hash. That hash is used both to colour the matching row
 * and to move the mesh attention request from the old device to the new one.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.data.model.devices.AppearanceDevice;
import com.calterex.csrmeshdemo2.data.model.devices.ScanDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the scanned devices that are not controllers (controllers are listed by
 * DiscoveredControllerAdapter), highlighting the one whose UUID hash matches the selection.
 */
public class DiscoveredDevicesAdapter extends BaseAdapter {
    private List<ScanDevice> mDiscoveredDevices = Collections.emptyList();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * INVALID_VALUE means nothing has been selected yet. A hash of 0 also means no selection.
     */
    private int mHashSelected = Constants.INVALID_VALUE;

    public DiscoveredDevicesAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDiscoveredDevices.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they do not follow a device when the list is replaced.
        return position;
    }

    @Override
    public ScanDevice getItem(int position) {
        return mDiscoveredDevices.get(position);
    }

    /**
     * A null list keeps the current rows and only refreshes them.
     */
    public void updateDevices(ArrayList<ScanDevice> list) {
        if (list != null) {
            ArrayList<ScanDevice> devices = new ArrayList<>();
            for (ScanDevice scanDevice : list) {
                // Devices with no appearance yet are kept, because their type is not known.
                if (scanDevice.appearance == null
                        || scanDevice.appearance.getAppearanceType() != AppearanceDevice.CONTROLLER_APPEARANCE) {
                    devices.add(scanDevice);
                }
            }
            mDiscoveredDevices = devices;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when the list offers one; the child views are looked up again on
        // every call.
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_device_discovered, parent, false);
        }

        TextView text = view.findViewById(R.id.mTitle);
        TextView title = view.findViewById(R.id.subtitle);
        TextView distance = view.findViewById(R.id.distance);
        ImageView icon = view.findViewById(R.id.icon);

        ScanDevice device = mDiscoveredDevices.get(position);

        // Without an appearance the row shows the unknown_device string and the launcher icon.
        if (device.appearance != null) {
            title.setText(device.appearance.getShortName());
            int type = device.appearance.getAppearanceType();
            if (type == AppearanceDevice.LIGHT_APPEARANCE) {
                icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_light_36dp));
            } else if (type == AppearanceDevice.HEATER_APPEARANCE || type == AppearanceDevice.SENSOR_APPEARANCE) {
                icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_heating_temperature_36dp));
            } else {
                icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_launcher));
            }
        } else {
            title.setText(mContext.getString(R.string.unknown_device));
            icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_launcher));
        }

        // String concatenation turns a UUID that has not been reported yet into the text "null".
        text.setText(device.uuid + "");
        // A signal of 0 means none was reported and shows nothing. For example, -60 shows as -60
        // followed by the decibel_milliwatts string.
        distance.setText(device.rssi != 0 ? device.rssi + mContext.getString(R.string.decibel_milliwatts) : "");

        // Only the selected row is tinted. Other rows are reset to grey and black because views
        // are reused.
        if (device.getUuidHash() == mHashSelected) {
            icon.setColorFilter(mContext.getResources().getColor(R.color.ripple_tile_led_on), PorterDuff.Mode.SRC_IN);
            title.setTextColor(mContext.getResources().getColor(R.color.ripple_tile_led_on));
        } else {
            icon.setColorFilter(mContext.getResources().getColor(R.color.secondary_icon_grey), PorterDuff.Mode.SRC_IN);
            title.setTextColor(Color.BLACK);
        }
        return view;
    }

    /**
     * Moves the attention (blinking) from the previously selected device to the new one. A hash
     * of 0 clears the selection.
     */
    public void setHashSelected(int hash) {
        // Attention on the old device is switched off first. INVALID_VALUE and 0 both mean there
        // is no old device.
        if (mHashSelected != Constants.INVALID_VALUE && mHashSelected != 0) {
            Association.attentionPreAssociation(mHashSelected, false, 5000);
        }
        // The rows are not refreshed here, so the new highlight shows when they are next drawn.
        mHashSelected = hash;
        if (hash != 0) {
            Association.attentionPreAssociation(hash, true, 5000);
        }
    }
}
