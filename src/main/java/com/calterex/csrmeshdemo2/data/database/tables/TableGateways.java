/*
 * Maps Gateway objects to and from rows of the gateway table. CREATE_TABLE holds the schema and
 * getColumnsNames the projection. getGatewayFromCursor fills a new Gateway from the current row
 * through its setters, and createContentValues builds insert or update values from its getters.
 * Host, port, UUID and base path are stored as text, dhmKey as a blob, and state, hash, mesh
 * device id and place as integers.
 */
package com.calterex.csrmeshdemo2.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterex.csrmeshdemo2.data.model.Gateway;

/**
 * Table "gateway": one row per REST gateway of a place.
 */
public class TableGateways {

    public static final String TABLE_NAME = "gateway";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_HOST = "host";
    public static final String COLUMN_PORT = "port";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_BASE_PATH = "basePath";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_DHM_KEY = "dhmKey";
    public static final String COLUMN_DEVICE_HASH = "deviceHash";
    public static final String COLUMN_DEVICE_ID = "deviceID";
    public static final String COLUMN_PLACE_ID = "placeID";

    /**
     * port is TEXT to match the String field on Gateway, so the port is stored exactly as written,
     * with no number parsing.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_HOST + " TEXT, "
            + COLUMN_PORT + " TEXT, "
            + COLUMN_UUID + " TEXT, "
            + COLUMN_BASE_PATH + " TEXT, "
            + COLUMN_STATE + " INTEGER, "
            + COLUMN_DHM_KEY + " BLOB, "
            + COLUMN_DEVICE_HASH + " INTEGER, "
            + COLUMN_DEVICE_ID + " INTEGER, "
            + COLUMN_PLACE_ID + " INTEGER)";

    public static String[] getColumnsNames() {
        // The reader looks up each of these eleven columns by name. A query with a narrower
        // projection makes getColumnIndexOrThrow throw IllegalArgumentException.
        return new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_HOST, COLUMN_PORT, COLUMN_UUID,
                COLUMN_BASE_PATH, COLUMN_STATE, COLUMN_DHM_KEY, COLUMN_DEVICE_HASH,
                COLUMN_DEVICE_ID, COLUMN_PLACE_ID};
    }

    /**
     * Reads whatever row the cursor is on. The caller must position the cursor first, for example
     * with moveToFirst, and this method neither moves nor closes it.
     */
    public static Gateway getGatewayFromCursor(Cursor cursor) {
        Gateway gateway = new Gateway();
        // The row id from _id replaces the -1 that a new Gateway starts with.
        gateway.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        gateway.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
        gateway.setHost(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HOST)));
        gateway.setPort(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PORT)));
        gateway.setUuid(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_UUID)));
        gateway.setBasePath(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BASE_PATH)));
        gateway.setState(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_STATE)));
        gateway.setDhmKey(cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_DHM_KEY)));
        gateway.setDeviceHash(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DEVICE_HASH)));
        gateway.setDeviceID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DEVICE_ID)));
        gateway.setPlaceID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PLACE_ID)));
        return gateway;
    }

    /**
     * Every column but _id.
     */
    public static ContentValues createContentValues(Gateway gateway) {
        ContentValues values = new ContentValues();
        // _id is left out, so an insert gets a fresh row id from SQLite and an update keeps the
        // row's existing one.
        values.put(COLUMN_NAME, gateway.getName());
        values.put(COLUMN_HOST, gateway.getHost());
        values.put(COLUMN_PORT, gateway.getPort());
        values.put(COLUMN_UUID, gateway.getUuid());
        values.put(COLUMN_BASE_PATH, gateway.getBasePath());
        values.put(COLUMN_STATE, gateway.getState());
        // A null key is stored as SQL NULL.
        values.put(COLUMN_DHM_KEY, gateway.getDhmKey());
        values.put(COLUMN_DEVICE_HASH, gateway.getDeviceHash());
        values.put(COLUMN_DEVICE_ID, gateway.getDeviceID());
        values.put(COLUMN_PLACE_ID, gateway.getPlaceID());
        return values;
    }
}
