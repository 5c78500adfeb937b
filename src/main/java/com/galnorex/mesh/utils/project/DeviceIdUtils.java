/*
 * Builds an ascending list of device ids from 0x8001 up to 0xFFFE inclusive, 32766 values.
 */
package com.galnorex.mesh.utils.project;

import java.util.ArrayList;
import java.util.List;

public class DeviceIdUtils {

    public static List<Integer> createTotal() {
        List<Integer> integers = new ArrayList<>();
        for (int i = 0x8001; i < 0xFFFF; i++) {
            integers.add(i);
        }
        return integers;
    }
}
