package com.calterex.csrmeshdemo2.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterex.csrmeshdemo2.data.model.events.DeviceEvent;
import com.calterex.csrmeshdemo2.data.model.events.Event;

/**
 * Table "deviceEvents": the per-device actions of the events. Its _id column is the id of the
 * event a row belongs to (DBManager selects, replaces and deletes an event's actions by _id), so
 * it is not unique; deviceEventID is the action id on the device named by deviceID.
 */
public class TableDeviceEvents {

    public static final String TABLE_NAME = "deviceEvents";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DEVICE_EVENT_ID = "deviceEventID";
    public static final String COLUMN_DEVICE_ID = "deviceID";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_REPEAT_MLS = "repeatMls";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER NOT NULL, "
            + COLUMN_DEVICE_EVENT_ID + " INTEGER, "
            + COLUMN_DEVICE_ID + " INTEGER, "
            + COLUMN_TIME + " INTEGER, "
            + COLUMN_REPEAT_MLS + " INTEGER)";

    public static String[] getColumnsNames() {
        return new String[]{COLUMN_ID, COLUMN_DEVICE_EVENT_ID, COLUMN_DEVICE_ID, COLUMN_TIME,
                COLUMN_REPEAT_MLS};
    }

    public static DeviceEvent getDeviceEventFromCursor(Cursor cursor) {
        DeviceEvent deviceEvent = new DeviceEvent();
        deviceEvent.setDeviceEventId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DEVICE_EVENT_ID)));
        deviceEvent.setDeviceId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DEVICE_ID)));
        deviceEvent.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME)));
        deviceEvent.setRepeatMls(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_REPEAT_MLS)));
        return deviceEvent;
    }

    /**
     * The row of the event's device event at index, under the event's id.
     */
    public static ContentValues createContentValues(Event event, int index) {
        DeviceEvent deviceEvent = event.getDeviceEvents().get(index);
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, event.getId());
        values.put(COLUMN_DEVICE_EVENT_ID, deviceEvent.getDeviceEventId());
        values.put(COLUMN_DEVICE_ID, deviceEvent.getDeviceId());
        values.put(COLUMN_TIME, deviceEvent.getTime());
        values.put(COLUMN_REPEAT_MLS, deviceEvent.getRepeatMls());
        return values;
    }
}
