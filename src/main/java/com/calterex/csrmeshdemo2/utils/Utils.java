package com.calterex.csrmeshdemo2.utils;

import android.content.Context;

/**
 * The place in use, as ui.fragments.Utils keeps it.
 */
public class Utils {

    public static int getLatestPlaceIdUsed(Context context) {
        return com.calterex.csrmeshdemo2.ui.fragments.Utils.getLatestPlaceIdUsed(context);
    }
}
