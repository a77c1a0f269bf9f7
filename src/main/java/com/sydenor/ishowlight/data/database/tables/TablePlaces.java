package com.sydenor.ishowlight.data.database.tables;

import android.database.Cursor;

import com.sydenor.ishowlight.data.model.Place;

/**
 * The places table: a place groups devices and maps to a site in the cloud.
 */
public class TablePlaces {

    public static final String TABLE_NAME = "places";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CLOUD_SITE_ID = "cloudSiteID";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_CLOUD_SITE_ID + " TEXT)";

    public static String[] getColumnsNames() {
        return new String[]{COLUMN_ID, COLUMN_CLOUD_SITE_ID};
    }

    /**
     * Reads the row the cursor stands on.
     */
    public static Place getPlaceFromCursor(Cursor cursor) {
        return new Place(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CLOUD_SITE_ID)));
    }
}
