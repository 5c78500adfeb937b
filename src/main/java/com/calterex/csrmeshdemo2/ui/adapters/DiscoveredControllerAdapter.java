/*
 * Lists scanned mesh devices whose appearance marks them as controllers and highlights one chosen
 * row. updateDevices filters a fresh scan list and redraws it. getView fills each row from the
 * device's appearance, uuid and rssi. setHashSelected tracks the chosen device by its uuid hash
 * and asks Association to switch attention off for the old choice and on for the new one.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.app.Activity;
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

public class DiscoveredControllerAdapter extends BaseAdapter {
  /**
   * Starts as an empty list so getCount returns 0 before the first scan arrives; each update
   * replaces it with a new list.
   */
  List<ScanDevice> mDiscoveredDevices = Collections.emptyList();
  private Activity activity;
  /**
   * Static, so each construction replaces the inflater for every instance of this adapter.
   */
  private static LayoutInflater inflater = null;
  /**
   * Uuid hash of the highlighted row; -1 until setHashSelected is first called.
   */
  private int mHashSelected = -1;

  public DiscoveredControllerAdapter(Activity a) {
    activity = a;
    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return mDiscoveredDevices.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * A null list keeps the current rows but still notifies, so the view redraws; devices without an
   * appearance or of any other type are dropped.
   */
  public void updateDevices(ArrayList<ScanDevice> list) {
    if (list != null) {
      ArrayList<ScanDevice> mDevicesTemp = new ArrayList<>();
      for (ScanDevice scanDevice : list) {
        if (scanDevice.appearance != null
            && scanDevice.appearance.getAppearanceType() == AppearanceDevice.CONTROLLER_APPEARANCE) {
          mDevicesTemp.add(scanDevice);
        }
      }
      mDiscoveredDevices = mDevicesTemp;
    }
    notifyDataSetChanged();

  }

  @Override
  public ScanDevice getItem(int position) {
    return mDiscoveredDevices.get(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View vi = convertView;
    if (convertView == null) {
      // Inflated with no parent; recycled rows skip this and are overwritten field by field below.
      vi = inflater.inflate(R.layout.adapter_device_discovered, null);
    }

    TextView text = vi.findViewById(R.id.mTitle);
    TextView title = vi.findViewById(R.id.subtitle);
    TextView distance = vi.findViewById(R.id.distance);
    ImageView dimLevel = vi.findViewById(R.id.icon);

    ScanDevice device = mDiscoveredDevices.get(position);

    if (device.appearance != null) {
      title.setText(device.appearance.getShortName());

      // Picks the icon by appearance type; unlisted types fall back to the launcher icon.
      if (device.appearance.getAppearanceType() == AppearanceDevice.LIGHT_APPEARANCE) {
        dimLevel.setImageDrawable(
            activity.getResources().getDrawable(R.drawable.ic_light_36dp));
      } else if (device.appearance.getAppearanceType() == AppearanceDevice.HEATER_APPEARANCE
          || device.appearance.getAppearanceType() == AppearanceDevice.SENSOR_APPEARANCE) {
        dimLevel.setImageDrawable(
            activity.getResources().getDrawable(R.drawable.ic_heating_temperature_36dp));
      } else if (device.appearance.getAppearanceType()
          == AppearanceDevice.CONTROLLER_APPEARANCE) {
        dimLevel.setImageDrawable(
            activity.getResources().getDrawable(R.drawable.ic_controller_24dp));
      } else {
        dimLevel.setImageDrawable(
            activity.getResources().getDrawable(R.mipmap.ic_launcher));
      }
    } else {
      title.setText(activity.getString(R.string.unknown_device));
      dimLevel.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_launcher));
    }

    text.setText(device.uuid + "");

    // A zero rssi is taken as no reading and the distance text is left as is; otherwise -60
    // becomes "-60" followed by the unit string.
    if (device.rssi != 0) {
      distance.setText(device.rssi + activity.getString(R.string.decibel_milliwatts));
    }

    // The selected row gets the highlight tint on its icon and title; every other row is reset to
    // grey and black, which also clears a tint left on a recycled view.
    if (device.getUuidHash() == mHashSelected) {
      dimLevel.setColorFilter(
          activity.getResources().getColor(R.color.ripple_tile_led_on), PorterDuff.Mode.SRC_IN);
      title.setTextColor(activity.getResources().getColor(R.color.ripple_tile_led_on));
    } else {
      dimLevel.setColorFilter(
          activity.getResources().getColor(R.color.secondary_icon_grey), PorterDuff.Mode.SRC_IN);
      title.setTextColor(Color.BLACK);
    }

    return vi;
  }

  /**
   * A zero hash changes the selection silently; any other value first sends attention off for the
   * previous hash, then on for the new one.
   */
  public void setHashSelected(int hashTemp) {
    if (hashTemp != 0) { // Stop attention on the previous selection
      sendPreassociationEvent(mHashSelected, false);
    }
    mHashSelected = hashTemp;
    if (hashTemp != 0) { // New selection
      sendPreassociationEvent(mHashSelected, true);
    }
  }

  /**
   * Returns without sending while the current selection equals Constants.INVALID_VALUE; otherwise
   * the hash, the state and 5000 go to Association unchanged.
   */
  private void sendPreassociationEvent(int hash, boolean attentionState) {
    if (mHashSelected == Constants.INVALID_VALUE) {
      return;
    }
    Association.attentionPreAssociation(hash, attentionState, 5000);
  }
}
