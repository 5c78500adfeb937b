/*
 * Maps Event objects to and from rows of the events table. CREATE_TABLE defines it,
 * getColumnsNames lists the projection, getEventFromCursor reads the current row, and
 * createContentValues builds values for an insert or update. The event's device ids pass through
 * TableUtils as comma-separated text, and the active flag is stored as 1 or 0.
 */
package com.calterex.csrmeshdemo2.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterex.csrmeshdemo2.data.model.events.Event;

/**
 * Table "events": one row per event of a place; devicesList holds the mesh ids of its devices
 * as comma-separated ids. The per-device actions live in "deviceEvents".
 */
public class TableEvents {

    public static final String TABLE_NAME = "events";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_DEVICES_LIST = "devicesList";
    public static final String COLUMN_REPEAT_TYPE = "repeatType";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_PLACE_ID = "placeID";

    /**
     * value is REAL and is read with getDouble, so fractional values survive the round trip.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_TYPE + " INTEGER, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_VALUE + " REAL, "
            + COLUMN_DEVICES_LIST + " TEXT, "
            + COLUMN_REPEAT_TYPE + " INTEGER, "
            + COLUMN_ACTIVE + " INTEGER, "
            + COLUMN_PLACE_ID + " INTEGER)";

    public static String[] getColumnsNames() {
        // getEventFromCursor needs all eight columns, because getColumnIndexOrThrow throws
        // IllegalArgumentException for any column the cursor lacks.
        return new String[]{COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_VALUE,
                COLUMN_DEVICES_LIST, COLUMN_REPEAT_TYPE, COLUMN_ACTIVE, COLUMN_PLACE_ID};
    }

    /**
     * The event of the current row, with no device events yet (DBManager adds them).
     */
    public static Event getEventFromCursor(Cursor cursor) {
        Event event = new Event();
        event.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        event.setType(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TYPE)));
        event.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
        event.setValue(cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_VALUE)));
        // Appends the parsed ids to the list the new Event already holds instead of replacing it.
        // "3,7" adds 3 and 7, and empty or null text adds nothing.
        event.getDevicesList().addAll(TableUtils.toList(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DEVICES_LIST))));
        event.setRepeatType(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_REPEAT_TYPE)));
        // Any nonzero value reads as true, which matches the 1 or 0 written below.
        event.setActive(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ACTIVE)) != 0);
        event.setPlaceId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PLACE_ID)));
        return event;
    }

    /**
     * Every column but _id.
     */
    public static ContentValues createContentValues(Event event) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, event.getType());
        values.put(COLUMN_NAME, event.getName());
        values.put(COLUMN_VALUE, event.getValue());
        // An empty or null list is stored as "", which reads back as no devices.
        values.put(COLUMN_DEVICES_LIST, TableUtils.toText(event.getDevicesList()));
        values.put(COLUMN_REPEAT_TYPE, event.getRepeatType());
        values.put(COLUMN_ACTIVE, event.isActive() ? 1 : 0);
        values.put(COLUMN_PLACE_ID, event.getPlaceId());
        return values;
    }
}
