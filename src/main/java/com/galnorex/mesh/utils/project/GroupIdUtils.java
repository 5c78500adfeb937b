package com.galnorex.mesh.utils.project;

import java.util.ArrayList;
import java.util.List;

/**
 * Id pools for groups and rooms. Both become mesh group addresses on the devices (they share the
 * devices' group slots), so the two pools lie in the group address range above the all-on/off
 * group 0xC000 and do not overlap.
 */
public class GroupIdUtils {

    /**
     * Yields 0xC001 through 0xDFFF inclusive, the ids a new group may take.
     */
    public static List<Integer> createTotal() {
        List<Integer> integers = new ArrayList<>();
        for (int i = 0xC001; i < 0xE000; i++) {
            integers.add(i);
        }
        return integers;
    }

    /**
     * Yields 0xE000 through 0xFEFF inclusive, the ids a new room may take.
     */
    public static List<Integer> createRoomTotal() {
        List<Integer> integers = new ArrayList<>();
        for (int i = 0xE000; i < 0xFF00; i++) {
            integers.add(i);
        }
        return integers;
    }
}
