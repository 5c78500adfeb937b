/*
 * Maps Setting objects to and from rows of the settings table, which holds only the row id and a
 * text cloud tenant id. getSettingFromCursor reads the current row, and createContentValues writes
 * only the tenant id and leaves _id to SQLite.
 */
package com.calterex.csrmeshdemo2.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterex.csrmeshdemo2.data.model.Setting;

/**
 * Table "settings": the settings rows places point at. DBHelper stores the first one when it
 * creates the database.
 */
public class TableSettings {

    public static final String TABLE_NAME = "settings";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CLOUD_TENANT_ID = "cloudTenantID";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_CLOUD_TENANT_ID + " TEXT)";

    public static String[] getColumnsNames() {
        // Both columns must be in a query's projection, or getSettingFromCursor throws
        // IllegalArgumentException from getColumnIndexOrThrow.
        return new String[]{COLUMN_ID, COLUMN_CLOUD_TENANT_ID};
    }

    public static Setting getSettingFromCursor(Cursor cursor) {
        Setting setting = new Setting();
        // The row id replaces the -1 that a new Setting starts with.
        setting.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        setting.setCloudTenantId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CLOUD_TENANT_ID)));
        return setting;
    }

    /**
     * Every column but _id.
     */
    public static ContentValues createContentValues(Setting setting) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLOUD_TENANT_ID, setting.getCloudTenantId());
        return values;
    }
}
