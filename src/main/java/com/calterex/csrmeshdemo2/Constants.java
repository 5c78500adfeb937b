package com.calterex.csrmeshdemo2;

/**
 * App-wide constants of the mesh layer.
 */
public class Constants {

    /**
     * Marks an id, hash, appearance or UUID half that is not set (also the default of a missing
     * int extra).
     */
    public static final int INVALID_VALUE = -1;

    /**
     * Icons a place can show, indexed by Place.getIconID(); entry 0 is the fallback.
     */
    public static final int[] images_picker = {
            android.R.drawable.ic_menu_myplaces,
            android.R.drawable.ic_menu_compass,
            android.R.drawable.ic_menu_mapmode,
            android.R.drawable.ic_dialog_map
    };

    /**
     * Colours a place can take; entry 0 is the colour of a new place.
     */
    public static final int[] colors_picker = {
            android.R.color.holo_blue_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_green_dark,
            android.R.color.holo_red_dark,
            android.R.color.holo_purple
    };
}
