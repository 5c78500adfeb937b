/*
 * Maps Area objects to and from rows of the areas table. DBHelper runs CREATE_TABLE, and
 * getColumnsNames gives a projection holding all five columns. The cursor reader looks each column
 * up by name, so the projection's order does not matter. Rows written from createContentValues get
 * their _id from SQLite.
 */
package com.calterex.csrmeshdemo2.data.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterex.csrmeshdemo2.data.model.Area;

/**
 * Table "areas": one row per area of a place; areaID is the mesh group id.
 */
public class TableAreas {

    public static final String TABLE_NAME = "areas";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_AREA_ID = "areaID";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IS_FAVOURITE = "isFavourite";
    public static final String COLUMN_PLACE_ID = "placeID";

    /**
     * AUTOINCREMENT makes SQLite assign _id on insert.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_AREA_ID + " INTEGER, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_IS_FAVOURITE + " INTEGER, "
            + COLUMN_PLACE_ID + " INTEGER)";

    /**
     * A new array on each call, so a caller may change it freely.
     */
    public static String[] getColumnsNames() {
        return new String[]{COLUMN_ID, COLUMN_AREA_ID, COLUMN_NAME, COLUMN_IS_FAVOURITE, COLUMN_PLACE_ID};
    }

    public static Area getAreaFromCursor(Cursor cursor) {
        Area area = new Area();
        // getColumnIndexOrThrow throws if the cursor's projection lacks the column.
        area.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        area.setAreaID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_AREA_ID)));
        area.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
        // Stored as 0 or 1; any nonzero value reads back as favourite.
        area.setIsFavorite(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_FAVOURITE)) != 0);
        area.setPlaceID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PLACE_ID)));
        return area;
    }

    /**
     * Every column but _id.
     */
    public static ContentValues createContentValues(Area area) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_AREA_ID, area.getAreaID());
        values.put(COLUMN_NAME, area.getName());
        // Booleans are written as 1 for true and 0 for false, matching how the reader decodes
        // them.
        values.put(COLUMN_IS_FAVOURITE, area.isFavorite() ? 1 : 0);
        values.put(COLUMN_PLACE_ID, area.getPlaceID());
        return values;
    }
}
