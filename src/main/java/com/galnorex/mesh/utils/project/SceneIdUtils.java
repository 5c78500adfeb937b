/*
 * Builds an ascending list of scene ids from 0x41 up to 0xFFFD inclusive, 65469 values.
 */
package com.galnorex.mesh.utils.project;

import java.util.ArrayList;
import java.util.List;

public class SceneIdUtils {

    public static List<Integer> createTotal() {
        List<Integer> integers = new ArrayList<>();
        for (int i = 0x41; i < 0xFFFE; i++) {
            integers.add(i);
        }
        return integers;
    }
}
