/*
 * Maps Place objects to and from rows of the places table. CREATE_TABLE defines the columns,
 * getColumnsNames the projection, getPlaceFromCursor reads the current row and createContentValues
 * builds values for an insert or update. The passphrase and cloud site id are stored as text and
 * the network key as a blob. Icon, colour, settings id and host controller id are stored as
 * integers.
 */
package com.calterex.csrmeshdemo2.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterex.csrmeshdemo2.data.model.Place;

/**
 * Table "places": one row per place (mesh network).
 */
public class TablePlaces {

    public static final String TABLE_NAME = "places";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PASSPHRASE = "passphrase";
    public static final String COLUMN_NETWORK_KEY = "networkKey";
    public static final String COLUMN_ICON_ID = "iconID";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_SETTINGS_ID = "settingsID";
    public static final String COLUMN_HOST_CONTROLLER_ID = "hostControllerID";
    public static final String COLUMN_CLOUD_SITE_ID = "cloudSiteID";

    /**
     * Every column except _id is nullable and has no default, so a Place saved with a null name,
     * passphrase or key keeps the NULL.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_PASSPHRASE + " TEXT, "
            + COLUMN_NETWORK_KEY + " BLOB, "
            + COLUMN_ICON_ID + " INTEGER, "
            + COLUMN_COLOR + " INTEGER, "
            + COLUMN_SETTINGS_ID + " INTEGER, "
            + COLUMN_HOST_CONTROLLER_ID + " INTEGER, "
            + COLUMN_CLOUD_SITE_ID + " TEXT)";

    public static String[] getColumnsNames() {
        // All nine columns are needed by getPlaceFromCursor, because getColumnIndexOrThrow throws
        // IllegalArgumentException for any column missing from the cursor.
        return new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_PASSPHRASE, COLUMN_NETWORK_KEY,
                COLUMN_ICON_ID, COLUMN_COLOR, COLUMN_SETTINGS_ID, COLUMN_HOST_CONTROLLER_ID,
                COLUMN_CLOUD_SITE_ID};
    }

    public static Place getPlaceFromCursor(Cursor cursor) {
        Place place = new Place();
        // The row id replaces the -1 that a new Place starts with.
        place.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        place.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
        place.setPassphrase(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PASSPHRASE)));
        place.setNetworkKey(cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_NETWORK_KEY)));
        place.setIconID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ICON_ID)));
        // color goes through getInt and put(int) both ways, so any int value, negative ones
        // included, round-trips unchanged.
        place.setColor(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_COLOR)));
        place.setSettingsID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SETTINGS_ID)));
        place.setHostControllerID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_HOST_CONTROLLER_ID)));
        place.setCloudSiteID(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CLOUD_SITE_ID)));
        return place;
    }

    /**
     * Every column but _id.
     */
    public static ContentValues createContentValues(Place place) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, place.getName());
        values.put(COLUMN_PASSPHRASE, place.getPassphrase());
        // A null network key is stored as SQL NULL.
        values.put(COLUMN_NETWORK_KEY, place.getNetworkKey());
        values.put(COLUMN_ICON_ID, place.getIconID());
        values.put(COLUMN_COLOR, place.getColor());
        values.put(COLUMN_SETTINGS_ID, place.getSettingsID());
        values.put(COLUMN_HOST_CONTROLLER_ID, place.getHostControllerID());
        values.put(COLUMN_CLOUD_SITE_ID, place.getCloudSiteID());
        return values;
    }
}
