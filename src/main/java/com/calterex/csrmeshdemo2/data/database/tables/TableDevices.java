/*
 * Maps Device objects to and from rows of the SQLite devices table. CREATE_TABLE gives the schema,
 * getColumnsNames the projection a query should use, getDeviceFromCursor rebuilds a device from
 * the current row, and createContentValues turns a device into values for an insert or update.
 * newDevice picks the Device subclass from the stored type, so a row written from a LightDevice
 * reads back as a LightDevice. Group slots pass through TableUtils as comma-separated text, and
 * the two flags are stored as 1 or 0.
 */
package com.calterex.csrmeshdemo2.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.data.model.devices.LightDevice;
import com.calterex.csrmeshdemo2.data.model.devices.RemoteDevice;
import com.calterex.csrmeshdemo2.data.model.devices.SensorDevice;
import com.calterex.csrmeshdemo2.data.model.devices.TemperatureDevice;
import com.calterex.csrmeshdemo2.data.model.devices.UnknownDevice;

/**
 * Table "devices": one row per device of a place. The type column holds Device.getType and picks
 * the class a row is read back as; groups holds the group slots as comma-separated ids.
 */
public class TableDevices {

    public static final String TABLE_NAME = "devices";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DEVICE_ID = "deviceID";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_HASH = "hash";
    public static final String COLUMN_APPEARANCE = "appearance";
    public static final String COLUMN_MODEL_LOW = "modelLow";
    public static final String COLUMN_MODEL_HIGH = "modelHigh";
    public static final String COLUMN_NUM_GROUPS = "numGroups";
    public static final String COLUMN_GROUPS = "groups";
    public static final String COLUMN_IS_FAVOURITE = "isFavourite";
    public static final String COLUMN_IS_ASSOCIATED = "isAssociated";
    public static final String COLUMN_DM_KEY = "dmKey";
    public static final String COLUMN_AUTH_CODE = "authCode";
    public static final String COLUMN_PLACE_ID = "placeID";

    /**
     * _id is AUTOINCREMENT, so SQLite assigns row ids and does not reuse those of deleted rows;
     * every other column is nullable and has no default.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_DEVICE_ID + " INTEGER, "
            + COLUMN_TYPE + " INTEGER, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_HASH + " INTEGER, "
            + COLUMN_APPEARANCE + " INTEGER, "
            + COLUMN_MODEL_LOW + " INTEGER, "
            + COLUMN_MODEL_HIGH + " INTEGER, "
            + COLUMN_NUM_GROUPS + " INTEGER, "
            + COLUMN_GROUPS + " TEXT, "
            + COLUMN_IS_FAVOURITE + " INTEGER, "
            + COLUMN_IS_ASSOCIATED + " INTEGER, "
            + COLUMN_DM_KEY + " BLOB, "
            + COLUMN_AUTH_CODE + " INTEGER, "
            + COLUMN_PLACE_ID + " INTEGER)";

    public static String[] getColumnsNames() {
        // getDeviceFromCursor looks up all fifteen of these columns, _id included, and
        // getColumnIndexOrThrow throws IllegalArgumentException for any column missing from the
        // cursor, so a query needs this projection or a wider one.
        return new String[]{COLUMN_ID, COLUMN_DEVICE_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_HASH,
                COLUMN_APPEARANCE, COLUMN_MODEL_LOW, COLUMN_MODEL_HIGH, COLUMN_NUM_GROUPS,
                COLUMN_GROUPS, COLUMN_IS_FAVOURITE, COLUMN_IS_ASSOCIATED, COLUMN_DM_KEY,
                COLUMN_AUTH_CODE, COLUMN_PLACE_ID};
    }

    /**
     * The device of the cursor's current row, of the class its type column names.
     */
    public static Device getDeviceFromCursor(Cursor cursor) {
        // The type is read first because it decides which class is built; the setters below then
        // fill the fields every subclass shares.
        Device device = newDevice(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TYPE)));
        device.setDatabaseId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        device.setDeviceID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DEVICE_ID)));
        device.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
        device.setDeviceHash(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_HASH)));
        device.setAppearance(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_APPEARANCE)));
        device.setModelLow(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_MODEL_LOW)));
        device.setModelHigh(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_MODEL_HIGH)));
        device.setNumGroups(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NUM_GROUPS)));
        // Example: the text "5,0,12" becomes {5, 0, 12}, and empty or null text gives an empty
        // array. numGroups comes from its own column, so a device that reported 4 slots but has 3
        // stored ids reads back just as it was written.
        device.setGroups(TableUtils.toIntArray(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_GROUPS))));
        // Any nonzero value reads as true, which matches the 1 or 0 that createContentValues
        // writes.
        device.setFavourite(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_FAVOURITE)) != 0);
        device.setAssociated(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_ASSOCIATED)) != 0);
        device.setDmKey(cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_DM_KEY)));
        device.setAuthCode(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_AUTH_CODE)));
        device.setPlaceID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PLACE_ID)));
        return device;
    }

    /**
     * Every column but _id, so the values serve an insert (new id) and an update alike.
     */
    public static ContentValues createContentValues(Device device) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DEVICE_ID, device.getDeviceID());
        values.put(COLUMN_TYPE, device.getType());
        values.put(COLUMN_NAME, device.getName());
        values.put(COLUMN_HASH, device.getDeviceHash());
        values.put(COLUMN_APPEARANCE, device.getAppearance());
        values.put(COLUMN_MODEL_LOW, device.getModelLow());
        values.put(COLUMN_MODEL_HIGH, device.getModelHigh());
        values.put(COLUMN_NUM_GROUPS, device.getNumGroups());
        // A Device never holds null groups, so this is "" when there are no slots and, for
        // example, "5,0,12" for three slots.
        values.put(COLUMN_GROUPS, TableUtils.toText(device.getGroups()));
        // Stored as 1 or 0 because the INTEGER column has no boolean type.
        values.put(COLUMN_IS_FAVOURITE, device.isFavourite() ? 1 : 0);
        values.put(COLUMN_IS_ASSOCIATED, device.isAssociated() ? 1 : 0);
        values.put(COLUMN_DM_KEY, device.getDmKey());
        values.put(COLUMN_AUTH_CODE, device.getAuthCode());
        values.put(COLUMN_PLACE_ID, device.getPlaceID());
        return values;
    }

    private static Device newDevice(int type) {
        // The cases follow Device's TYPE_ constants. Any other stored value, including
        // TYPE_UNKNOWN (0) or a number such as 3, yields an UnknownDevice, so reading a row never
        // fails on its type.
        switch (type) {
            case Device.TYPE_LIGHT:
                return new LightDevice();
            case Device.TYPE_TEMPERATURE:
                return new TemperatureDevice();
            case Device.TYPE_SENSOR:
                return new SensorDevice();
            case Device.TYPE_REMOTE:
                return new RemoteDevice();
            default:
                return new UnknownDevice();
        }
    }
}
