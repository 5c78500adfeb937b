package com.calterex.csrmeshdemo2.ui.utils;

/**
 * Names a colour: the name of the nearest of a small set of basic colours.
 */
public class ColorUtils {

    private static final String[] NAMES = {
            "Black", "White", "Grey", "Red", "Green", "Blue", "Yellow", "Cyan", "Magenta",
            "Orange", "Purple", "Pink", "Brown"
    };

    private static final int[] COLORS = {
            0x000000, 0xFFFFFF, 0x808080, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF, 0xFF00FF,
            0xFFA500, 0x800080, 0xFFC0CB, 0x8B4513
    };

    /**
     * The name of the basic colour nearest (in RGB distance) to color, given as 0xRRGGBB (an
     * alpha byte is ignored).
     */
    public static String getColorNameFromHex(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < COLORS.length; i++) {
            int dr = r - ((COLORS[i] >> 16) & 0xFF);
            int dg = g - ((COLORS[i] >> 8) & 0xFF);
            int db = b - (COLORS[i] & 0xFF);
            long distance = (long) dr * dr + (long) dg * dg + (long) db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return NAMES[best];
    }
}
