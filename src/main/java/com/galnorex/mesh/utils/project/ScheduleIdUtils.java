/*
 * Builds an ascending list of schedule ids from 0x1000 up to 0x4FFE inclusive, 16383 values.
 */
package com.galnorex.mesh.utils.project;

import java.util.ArrayList;
import java.util.List;

public class ScheduleIdUtils {

    public static List<Integer> createTotal() {
        List<Integer> integers = new ArrayList<>();
        for (int i = 0x1000; i < 0x4FFF; i++) {
            integers.add(i);
        }
        return integers;
    }
}
