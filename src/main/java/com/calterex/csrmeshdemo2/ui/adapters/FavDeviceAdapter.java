/*
 * Feeds a grid of favourite tiles in which all favourite areas come first, followed by all
 * favourite devices, in one shared position space. getCount, getItem and getItemViewType split
 * positions the same way: a position below the area count indexes the area list, and a later
 * position is shifted down by that count into the device list. getView inflates or reuses a tile,
 * then chooses its icon and click target from the view type. Both lists are copied in the
 * constructor and in setData, so later edits to the caller's lists reach the grid only through
 * another setData call.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.data.model.devices.LightDevice;
import com.calterex.csrmeshdemo2.data.model.devices.TemperatureDevice;
import com.calterex.csrmeshdemo2.data.model.status.StatusManager;
import com.calterex.csrmeshdemo2.ui.activities.AreasControlActivity;
import com.calterex.csrmeshdemo2.ui.activities.DeviceControlActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Adapter used to populate favourite devices and areas.
 */
public class FavDeviceAdapter extends BaseAdapter {
    /**
     * View types from getItemViewType; the values 0 to 3 must stay below getViewTypeCount so that
     * recycled tiles are matched to their own type.
     */
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_LIGHT = 1;
    private static final int TYPE_TEMPERATURE = 2;
    private static final int TYPE_GROUP = 3;

    private Context mContext;
    /**
     * The constructor replaces these empty defaults with copies; passing a null list throws there.
     */
    private List<Device> mFavDevices = Collections.emptyList();
    private List<Area> mFavAreas = Collections.emptyList();
    @Inject
    StatusManager mStatusManager;

    public FavDeviceAdapter(Context c, List<Device> favDevices, List<Area> favAreas) {
        mContext = c;
        mFavDevices = new ArrayList<>(favDevices);
        mFavAreas = new ArrayList<>(favAreas);
    }

    /**
     * Swaps in fresh copies of both lists and asks the attached grid to rebind every tile.
     */
    public void setData(List<Device> favDevices, List<Area> favAreas) {
        mFavDevices = new ArrayList<>(favDevices);
        mFavAreas = new ArrayList<>(favAreas);
        notifyDataSetChanged();
    }

    /**
     * Rebinds all visible tiles from the lists already held, without replacing them.
     */
    public void updateStatus() {
        notifyDataSetChanged();
    }

    /**
     * Areas and devices are counted together, so 2 areas and 3 devices give 5 tiles.
     */
    public int getCount() {
        return mFavDevices.size() + mFavAreas.size();
    }

    /**
     * With 2 areas, position 1 returns the second area and position 4 returns the device at index
     * 2; a position past the end throws IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        if (position < mFavAreas.size()) {
            return mFavAreas.get(position);
        } else {
            position = position - mFavAreas.size();
            return mFavDevices.get(position);
        }
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Areas always map to TYPE_GROUP; devices are matched by exact class, so a subclass of
     * LightDevice or TemperatureDevice gets TYPE_UNKNOWN.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < mFavAreas.size()) {
            return TYPE_GROUP;
        } else {
            position = position - mFavAreas.size();
            return mFavDevices.get(position).getClass() == LightDevice.class ?
                    TYPE_LIGHT :
                    mFavDevices.get(position).getClass() == TemperatureDevice.class ?
                            TYPE_TEMPERATURE :
                            TYPE_UNKNOWN;
        }
    }

    /**
     * One type for each constant, 0 to 3.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    // Inflate a new tile only when no view is recycled, and bind it every time
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Final so the click listeners keep the item this tile was bound for.
        final Object item = getItem(position);
        if (convertView == null) {
            view = inflater.inflate(R.layout.devices_gridview, null);
        } else {
            view = convertView;
        }
        {
            TextView mName = (TextView) view.findViewById(R.id.text);
            ImageView mImageView = (ImageView) view.findViewById(R.id.image);
            // The light, temperature and group branches set a new click listener on every bind, so
            // a reused tile opens the item it now shows rather than the one it showed before.
            switch (getItemViewType(position)) {
                case TYPE_LIGHT:
                    mName.setText(((Device) item).getName());
                    mImageView.setImageResource(R.drawable.ic_light_36dp);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToDeviceControlActivity(((Device) item).getDatabaseId());
                        }
                    });
                    break;
                case TYPE_TEMPERATURE:
                    mImageView.setImageResource(R.drawable.ic_heating_temperature_36dp);
                    mName.setText(((Device) item).getName());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToDeviceControlActivity(((Device) item).getDatabaseId());
                        }
                    });
                    break;
                case TYPE_GROUP:
                    mName.setText(((Area) item).getName());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToAreaControlActivity(((Area) item).getId());
                        }
                    });
                    break;
                // Devices of any other class get only the launcher icon.
                default:
                    mImageView.setImageResource(R.mipmap.ic_launcher);
            }
        }
        return view;
    }

    /**
     * The device's database id travels under the "EXTRA_DEVICE" key, which the receiving activity
     * must read with the same key.
     */
    private void goToDeviceControlActivity(int deviceId) {
        Intent intent = new Intent(mContext, DeviceControlActivity.class);
        intent.putExtra("EXTRA_DEVICE", deviceId);
        mContext.startActivity(intent);
    }

    /**
     * The area id travels under the "EXTRA_AREA" key, which the receiving activity must read with
     * the same key.
     */
    private void goToAreaControlActivity(int areaId) {
        Intent intent = new Intent(mContext, AreasControlActivity.class);
        intent.putExtra("EXTRA_AREA", areaId);
        mContext.startActivity(intent);
    }
}
