/*
 * Turns a device list and an area list into one JSON string holding a devices array and an areas
 * array. Each entry carries a name and an identifier, and device entries also carry an appearance.
 * A JSONException on any put is printed and ignored, so that entry is still appended to its array
 * with whatever fields were set before the failure.
 */
package com.calterex.csrmeshdemo2.wear;

import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.data.model.devices.Device;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WearUtils {
    private static String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    private static String KEY_DEVICES = "KEY_DEVICES";
    private static String KEY_AREAS = "KEY_AREAS";
    private static String KEY_NAME = "KEY_NAME";
    private static String KEY_APPEARANCE = "KEY_APPEARANCE";

    /**
     * Both lists must be non-null, because size() is called on each. Empty lists give empty
     * arrays: no devices and two areas yields KEY_DEVICES as [] and KEY_AREAS holding two objects.
     */
    public static String getJsonFromDevices(List<Device> devices, List<Area> areas){

        JSONObject deviceAreas = new JSONObject();

        JSONArray channelsList = new JSONArray();

        for (int i = 0; i < devices.size(); i++) {

            JSONObject channel = new JSONObject();
            try {
                channel.put(KEY_NAME, devices.get(i).getName());
                channel.put(KEY_DEVICE_ID, devices.get(i).getDeviceID());
                channel.put(KEY_APPEARANCE, devices.get(i).getAppearance());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            channelsList.put(channel);
        }

        JSONArray areasList = new JSONArray();

        for (int i = 0; i < areas.size(); i++) {

            JSONObject channel = new JSONObject();
            try {
                channel.put(KEY_NAME, areas.get(i).getName());
                // Area IDs are stored under the same KEY_DEVICE_ID key as device IDs, so a reader
                // tells areas from devices only by which array an entry sits in.
                channel.put(KEY_DEVICE_ID, areas.get(i).getAreaID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            areasList.put(channel);
        }

        try {
            deviceAreas.put(KEY_DEVICES, channelsList);
            deviceAreas.put(KEY_AREAS, areasList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceAreas.toString();

    }


}
