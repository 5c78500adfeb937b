package com.calterex.csrmeshdemo2.data.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.data.database.tables.TableAreas;
import com.calterex.csrmeshdemo2.data.database.tables.TableControllers;
import com.calterex.csrmeshdemo2.data.database.tables.TableDeviceEvents;
import com.calterex.csrmeshdemo2.data.database.tables.TableDevices;
import com.calterex.csrmeshdemo2.data.database.tables.TableEvents;
import com.calterex.csrmeshdemo2.data.database.tables.TableGateways;
import com.calterex.csrmeshdemo2.data.database.tables.TablePlaces;
import com.calterex.csrmeshdemo2.data.database.tables.TableSettings;

/**
 * Creates and upgrades the mesh layer's SQLite database (places, their devices, areas, gateways,
 * controllers, events and the settings rows), which DBManager reads and writes.
 */
public class DBHelper extends SQLiteOpenHelper {

    /** Kept apart from the main app's Room database and the intercom's msg.db. */
    public static final String DATABASE_NAME = "csrmeshdemo.db";

    public static final int DATABASE_VERSION = 1;

    private static final String[] TABLES = {
            TablePlaces.TABLE_NAME, TableSettings.TABLE_NAME, TableDevices.TABLE_NAME,
            TableAreas.TABLE_NAME, TableGateways.TABLE_NAME, TableControllers.TABLE_NAME,
            TableEvents.TABLE_NAME, TableDeviceEvents.TABLE_NAME
    };

    public DBHelper(App app) {
        super(app, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the tables and the first settings row: places are given a settings id and the
     * cloud tenant is kept in the first row, so one exists from the start.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TablePlaces.CREATE_TABLE);
        db.execSQL(TableSettings.CREATE_TABLE);
        db.execSQL(TableDevices.CREATE_TABLE);
        db.execSQL(TableAreas.CREATE_TABLE);
        db.execSQL(TableGateways.CREATE_TABLE);
        db.execSQL(TableControllers.CREATE_TABLE);
        db.execSQL(TableEvents.CREATE_TABLE);
        db.execSQL(TableDeviceEvents.CREATE_TABLE);

        ContentValues firstSetting = new ContentValues();
        firstSetting.putNull(TableSettings.COLUMN_CLOUD_TENANT_ID);
        db.insert(TableSettings.TABLE_NAME, null, firstSetting);
    }

    /**
     * No older layout was ever shipped, so an upgrade starts from empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
