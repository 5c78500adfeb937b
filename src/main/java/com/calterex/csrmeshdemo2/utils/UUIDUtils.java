package com.calterex.csrmeshdemo2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * The UUID this phone advertises as a controller. It is made at random once and kept in the
 * preferences, so the phone keeps the same identity in the mesh.
 */
public class UUIDUtils {

    private static final String PREF_CONTROLLER_UUID = "controller_uuid";

    public static synchronized UUID getControllerUUID(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String stored = preferences.getString(PREF_CONTROLLER_UUID, null);
        if (stored != null) {
            return UUID.fromString(stored);
        }
        UUID uuid = UUID.randomUUID();
        preferences.edit().putString(PREF_CONTROLLER_UUID, uuid.toString()).apply();
        return uuid;
    }
}
