package com.sydenor.ishowlight.data.model.devices;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.data.database.DBManager;

/**
 * Holds the app and the database the saved devices come from.
 */
public class DeviceManager {

    private final App mApp;
    private final DBManager mDBManager;

    public DeviceManager(App app, DBManager dbManager) {
        this.mApp = app;
        this.mDBManager = dbManager;
    }
}
