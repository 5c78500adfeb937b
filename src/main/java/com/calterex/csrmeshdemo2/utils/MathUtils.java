package com.calterex.csrmeshdemo2.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bit helpers.
 */
public class MathUtils {

    /**
     * The positions of the set bits of value, lowest first (0 = least significant). 0b0101
     * gives [0, 2].
     */
    public static List<Integer> bitPositions(int value) {
        List<Integer> positions = new ArrayList<>();
        for (int bit = 0; bit < Integer.SIZE; bit++) {
            if ((value & (1 << bit)) != 0) {
                positions.add(bit);
            }
        }
        return positions;
    }
}
