package com.calterex.csrmeshdemo2.ui.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.calterex.csrmeshdemo2.data.model.Controller;
import com.calterex.csrmeshdemo2.data.model.Gateway;
import com.calterex.csrmeshdemo2.data.model.devices.Device;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List ordering and unit helpers of the mesh screens.
 */
public class ApplicationUtils {

    /**
     * Sorts the list in place by name, ignoring case (names missing sort first), and returns it.
     */
    public static List<Device> sortDevicesListAlphabetically(List<Device> devices) {
        Collections.sort(devices, new Comparator<Device>() {
            @Override
            public int compare(Device a, Device b) {
                return compareNames(a.getName(), b.getName());
            }
        });
        return devices;
    }

    /**
     * Sorts the list in place by name, ignoring case, and returns it.
     */
    public static List<Gateway> sortGatewaysListAlphabetically(List<Gateway> gateways) {
        Collections.sort(gateways, new Comparator<Gateway>() {
            @Override
            public int compare(Gateway a, Gateway b) {
                return compareNames(a.getName(), b.getName());
            }
        });
        return gateways;
    }

    /**
     * Sorts the list in place by name, ignoring case, and returns it.
     */
    public static List<Controller> sortControllersListAlphabetically(List<Controller> controllers) {
        Collections.sort(controllers, new Comparator<Controller>() {
            @Override
            public int compare(Controller a, Controller b) {
                return compareNames(a.getName(), b.getName());
            }
        });
        return controllers;
    }

    /**
     * Pixels to density-independent pixels on the given context's display.
     */
    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    private static int compareNames(String a, String b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return a.compareToIgnoreCase(b);
    }
}
