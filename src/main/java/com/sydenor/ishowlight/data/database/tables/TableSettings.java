package com.sydenor.ishowlight.data.database.tables;

import android.database.Cursor;

import com.sydenor.ishowlight.data.model.Setting;

/**
 * The settings table; the app reads its first row.
 */
public class TableSettings {

    public static final String TABLE_NAME = "settings";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CLOUD_TENANT_ID = "cloudTenantID";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_CLOUD_TENANT_ID + " TEXT)";

    public static String[] getColumnsNames() {
        return new String[]{COLUMN_ID, COLUMN_CLOUD_TENANT_ID};
    }

    /**
     * Reads the row the cursor stands on; an empty table gives null.
     */
    public static Setting getSettingFromCursor(Cursor cursor) {
        if (cursor.getCount() == 0) {
            return null;
        }
        return new Setting(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CLOUD_TENANT_ID)));
    }
}
