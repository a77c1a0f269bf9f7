/*
 * Reads devices, places, settings and gateways from a SQLite database reached through DBHelper.
 * Each public method opens the database, runs one query through executeSelect, maps rows with the
 * matching table class, closes the cursor and then closes the helper. The public methods are
 * synchronized because open and close replace and shut the shared mDatabase handle. A SQLException
 * thrown by a query is logged and turned into a null cursor, so callers get an empty list or null
 * instead of an exception.
 */
package com.sydenor.ishowlight.data.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.R;
import com.sydenor.ishowlight.api.MeshLibraryManager;
import com.sydenor.ishowlight.data.database.tables.TableDevices;
import com.sydenor.ishowlight.data.database.tables.TableGateways;
import com.sydenor.ishowlight.data.database.tables.TablePlaces;
import com.sydenor.ishowlight.data.database.tables.TableSettings;
import com.sydenor.ishowlight.data.model.Gateway;
import com.sydenor.ishowlight.data.model.Place;
import com.sydenor.ishowlight.data.model.Setting;
import com.sydenor.ishowlight.data.model.devices.Device;
import com.sydenor.ishowlight.utils.ApplicationUtils;
import com.sydenor.ishowlight.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DBManager {

    private final static String TAG = "DBDataSource";

    private final App mApp;

    private final DBHelper mDBHelper;
    /**
     * Null until open() first runs, and replaced on every open(); executeSelect relies on a caller
     * having opened it.
     */
    private SQLiteDatabase mDatabase;

    @Inject
    public DBManager(App app) {
        this.mApp = app;

        // The helper is built once and reused for every open and close.
        mDBHelper = new DBHelper(mApp);
    }

    /**
     * Retrieves a cursor of all the devices of the latest used place
     */
    private Cursor getAllDevicesCursor() {
        // The where clause text comes from a string resource, and the place id is bound as a
        // string argument.
        String where = mApp.getString(R.string.sql_where_clause_place_id);
        String[] whereArgs = {String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
        try {
            // Rows come back by _id, but getAllDevicesList sorts them again by name.
            return executeSelect("devices", TableDevices.getColumnsNames(), where, whereArgs, "_id ASC");
        } catch (SQLException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    public synchronized List<Device> getAllDevicesList() {
        open();
        List<Device> devices = new ArrayList<>();

        Cursor cursor = getAllDevicesCursor();
        // A null cursor, which means the query failed and was logged, leaves the list empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                devices.add(TableDevices.getDeviceFromCursor(cursor));
            }
            cursor.close();
        }
        // The helper is closed before sorting because the device objects are already built and the
        // cursor is already closed.
        close();

        return ApplicationUtils.sortDevicesListAlphabetically(devices);
    }

    /**
     * Retrieves a single cursor of device
     */
    private Cursor getDeviceCursor(long id) {
        String where = mApp.getString(R.string.sql_where_clause_id);
        String[] whereArgs = {String.valueOf(id)};

        try {
            return executeSelect(
                    "devices",
                    TableDevices.getColumnsNames(),
                    where,
                    whereArgs, null);

        } catch (SQLException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Get the device corresponding to the passed ID
     */
    public synchronized Device getDevice(long id) {
        open();
        Device device = null;

        Cursor cursor = getDeviceCursor(id);
        if (cursor != null) {
            // A device is returned only when exactly one row matches; zero rows, or several, give
            // null.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                device = TableDevices.getDeviceFromCursor(cursor);
            }
            cursor.close();
        }
        close();

        return device;
    }

    /**
     * Get the single place cursor
     */
    private Cursor getPlaceCursor(long id) {
        String where = mApp.getString(R.string.sql_where_clause_id);
        String[] whereArgs = {String.valueOf(id)};
        try {
            return executeSelect(
                    "places",
                    TablePlaces.getColumnsNames(),
                    where,
                    whereArgs, null);

        } catch (SQLException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Get the place corresponding to the passed ID
     */
    public synchronized Place getPlace(long id) {
        open();
        Place place = null;

        Cursor cursor = getPlaceCursor(id);
        if (cursor != null) {
            // As with devices, a place is returned only for exactly one matching row.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                place = TablePlaces.getPlaceFromCursor(cursor);
            }
            cursor.close();
        }
        close();

        return place;
    }

    /**
     * Get settings cursor
     */
    private Cursor getAllSettingsCursor() {
        try {
            return executeSelect("settings", TableSettings.getColumnsNames(), null, null, "_id ASC");
        } catch (SQLException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Get settings first entry
     */
    public synchronized Setting getFirstSetting() {
        open();
        Setting setting = null;

        Cursor cursor = getAllSettingsCursor();
        if (cursor != null) {
            // With the "_id ASC" order, the first row is the setting with the lowest _id.
            cursor.moveToFirst();
            setting = TableSettings.getSettingFromCursor(cursor);
            cursor.close();
        }
        close();

        return setting;
    }

    /**
     * Get Gateway with UUID cursor
     */
    private Cursor getGatewayWithUUIDCursor(String uuid) {
        String where = mApp.getString(R.string.sql_where_clause_uuid);
        // String.valueOf turns a null UUID into the text "null" instead of binding a null
        // argument.
        String[] whereArgs = {String.valueOf(uuid)};
        try {
            return executeSelect(
                    "gateway",
                    TableGateways.getColumnsNames(),
                    where,
                    whereArgs, null);

        } catch (SQLException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Get the gateway with the selected gateway UUID
     */
    public synchronized Gateway getSelectedGateway() {
        open();
        Gateway gateway = null;

        // The UUID to match comes from the mesh library's currently selected gateway.
        Cursor cursor = getGatewayWithUUIDCursor(MeshLibraryManager.getInstance().getSelectedGatewayUUID());
        if (cursor != null) {
            // Zero or several gateways with that UUID give null.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                gateway = TableGateways.getGatewayFromCursor(cursor);
            }
            cursor.close();
        }
        close();

        return gateway;
    }

    /**
     * Runs a query, reopening the database if it was closed
     */
    private Cursor executeSelect(String tableName, String[] columns, String where, String[] whereArgs, String orderBy) throws SQLException {
        // Gets a fresh handle from the helper if this one has been closed, for example by close().
        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }
        return mDatabase.query(tableName, columns, where, whereArgs, null, null, orderBy);
    }

    private void open() throws SQLException {
        // A writable handle is requested even though this class only runs queries.
        mDatabase = mDBHelper.getWritableDatabase();
    }

    private void close() {
        // Closing the helper also closes its database, so mDatabase.isOpen() is false until the
        // next open().
        mDBHelper.close();
    }
}
