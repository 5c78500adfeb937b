package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.calterex.csrmeshdemo2.Constants;

/**
 * Helpers of the mesh screens: drawables on every API level, and the place in use, which is kept
 * in the default preferences so that it survives a restart.
 */
public class Utils {

    /** Preference key of the database id of the place in use. */
    private static final String PREF_LATEST_PLACE_ID_USED = "latest_place_id_used";

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * The database id of the place in use, or Constants.INVALID_VALUE when none was chosen yet.
     */
    public static int getLatestPlaceIdUsed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_LATEST_PLACE_ID_USED, Constants.INVALID_VALUE);
    }

    public static void setLatestPlaceIdUsed(Context context, int placeId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(PREF_LATEST_PLACE_ID_USED, placeId)
                .apply();
    }
}
