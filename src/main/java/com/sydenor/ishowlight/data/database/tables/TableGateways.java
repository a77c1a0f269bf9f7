/*
 * Holds the gateway table's schema and builds a Gateway with host, port and key from the cursor's
 * current row.
 */
package com.sydenor.ishowlight.data.database.tables;

import android.database.Cursor;

import com.sydenor.ishowlight.data.model.Gateway;

/**
 * The gateway table: each gateway is found by its UUID.
 */
public class TableGateways {

    public static final String TABLE_NAME = "gateway";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_HOST = "host";
    public static final String COLUMN_PORT = "port";
    /**
     * dhmKey is the only column without NOT NULL, so a row can exist with no key and
     * getGatewayFromCursor may then pass a null key to Gateway.
     */
    public static final String COLUMN_DHM_KEY = "dhmKey";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_UUID + " TEXT NOT NULL, "
            + COLUMN_HOST + " TEXT NOT NULL, "
            + COLUMN_PORT + " INTEGER NOT NULL, "
            + COLUMN_DHM_KEY + " TEXT)";

    public static String[] getColumnsNames() {
        return new String[]{COLUMN_ID, COLUMN_UUID, COLUMN_HOST, COLUMN_PORT, COLUMN_DHM_KEY};
    }

    /**
     * Reads the row the cursor stands on.
     */
    public static Gateway getGatewayFromCursor(Cursor cursor) {
        // Columns are looked up by name, so their order in the projection does not matter, but
        // each one read must be in it; the uuid column is stored but not read back into the
        // Gateway.
        return new Gateway(
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HOST)),
                cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PORT)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DHM_KEY)));
    }
}
