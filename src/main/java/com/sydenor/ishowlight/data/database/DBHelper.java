/*
 * Opens the app's SQLite database and, on first use, builds the places, devices, settings and
 * gateway tables from each table class's CREATE_TABLE statement. On a version change it drops all
 * four tables and builds them again, so every stored row is lost.
 */
package com.sydenor.ishowlight.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydenor.ishowlight.data.database.tables.TableDevices;
import com.sydenor.ishowlight.data.database.tables.TableGateways;
import com.sydenor.ishowlight.data.database.tables.TablePlaces;
import com.sydenor.ishowlight.data.database.tables.TableSettings;

/**
 * Creates the app database with the tables DBManager reads.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ishowlight.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
     * here wipes every table.
     */
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TablePlaces.CREATE_TABLE);
        db.execSQL(TableDevices.CREATE_TABLE);
        db.execSQL(TableSettings.CREATE_TABLE);
        db.execSQL(TableGateways.CREATE_TABLE);
    }

    /**
     * There is only version 1 so far; a later version starts from empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops run in the reverse of the creation order, and IF EXISTS keeps an absent table from
        // failing the upgrade before onCreate rebuilds everything.
        db.execSQL("DROP TABLE IF EXISTS " + TableGateways.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TableSettings.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TableDevices.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TablePlaces.TABLE_NAME);
        onCreate(db);
    }
}
