/*
 * Holds the devices table's name, columns and create statement, and turns the cursor's current row
 * into a Device.
 */
package com.sydenor.ishowlight.data.database.tables;

import android.database.Cursor;

import com.sydenor.ishowlight.data.model.devices.Device;

/**
 * The devices table: each device belongs to one place.
 */
public class TableDevices {

    public static final String TABLE_NAME = "devices";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PLACE_ID = "placeID";

    /**
     * placeID is a plain integer column; the schema itself does not tie it to a row of places.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_NAME + " TEXT NOT NULL, "
            + COLUMN_PLACE_ID + " INTEGER NOT NULL)";

    public static String[] getColumnsNames() {
        return new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_PLACE_ID};
    }

    /**
     * Reads the row the cursor stands on.
     */
    public static Device getDeviceFromCursor(Cursor cursor) {
        // Only the name column is read, so _id and placeID are not carried into the Device;
        // getColumnIndexOrThrow throws IllegalArgumentException when the query's projection lacks
        // name.
        return new Device(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
    }
}
