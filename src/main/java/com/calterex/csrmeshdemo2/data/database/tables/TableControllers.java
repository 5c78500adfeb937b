/*
 * Maps Controller objects to and from rows of the controllers table. Each row holds the
 * controller's device id, name, uuid, a hash, a key blob and an update time, and links to a place
 * through placeID. The cursor reader takes every field by column name, so any projection holding
 * all eight columns works, such as getColumnsNames. createContentValues leaves out _id, so an
 * insert gets a fresh id from SQLite and an update keeps the row's id.
 */
package com.calterex.csrmeshdemo2.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterex.csrmeshdemo2.data.model.Controller;

/**
 * Table "controllers": one row per controller that joined a place.
 */
public class TableControllers {

    public static final String TABLE_NAME = "controllers";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DEVICE_ID = "deviceID";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_DEVICE_HASH = "deviceHash";
    /**
     * BLOB column, read back whole with getBlob.
     */
    public static final String COLUMN_DM_KEY = "dmKey";
    /**
     * Stored as INTEGER and read with getLong, so the full 64-bit value survives.
     */
    public static final String COLUMN_UPDATE_DATE = "updateDate";
    public static final String COLUMN_PLACE_ID = "placeID";

    /**
     * AUTOINCREMENT makes SQLite pick _id; the other columns carry no constraints.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DEVICE_ID + " INTEGER, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_UUID + " TEXT, "
            + COLUMN_DEVICE_HASH + " INTEGER, "
            + COLUMN_DM_KEY + " BLOB, "
            + COLUMN_UPDATE_DATE + " INTEGER, "
            + COLUMN_PLACE_ID + " INTEGER)";

    /**
     * Same order as the CREATE_TABLE columns, with a new array each call.
     */
    public static String[] getColumnsNames() {
        return new String[]{COLUMN_ID, COLUMN_DEVICE_ID, COLUMN_NAME, COLUMN_UUID,
                COLUMN_DEVICE_HASH, COLUMN_DM_KEY, COLUMN_UPDATE_DATE, COLUMN_PLACE_ID};
    }

    public static Controller getControllerFromCursor(Cursor cursor) {
        Controller controller = new Controller();
        // _id becomes the model's id, so a later update can target this row.
        controller.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        controller.setDeviceID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DEVICE_ID)));
        controller.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
        controller.setUuid(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_UUID)));
        // The hash is read with getInt to match the INTEGER column.
        controller.setDeviceHash(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DEVICE_HASH)));
        controller.setDmKey(cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_DM_KEY)));
        // getLong here matches the 64-bit update value written by createContentValues.
        controller.setUpdateDate(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_UPDATE_DATE)));
        controller.setPlaceID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PLACE_ID)));
        return controller;
    }

    /**
     * Every column but _id.
     */
    public static ContentValues createContentValues(Controller controller) {
        // No _id entry, so the same values serve for insert and update.
        ContentValues values = new ContentValues();
        values.put(COLUMN_DEVICE_ID, controller.getDeviceID());
        values.put(COLUMN_NAME, controller.getName());
        values.put(COLUMN_UUID, controller.getUuid());
        values.put(COLUMN_DEVICE_HASH, controller.getDeviceHash());
        // The key bytes go in as a blob, the counterpart of getBlob in the reader.
        values.put(COLUMN_DM_KEY, controller.getDmKey());
        values.put(COLUMN_UPDATE_DATE, controller.getUpdateDate());
        values.put(COLUMN_PLACE_ID, controller.getPlaceID());
        return values;
    }
}
