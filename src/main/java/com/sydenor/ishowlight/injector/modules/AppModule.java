/*
 * Dagger module that builds one DeviceManager and one StatusManager for the component, from the
 * App and, for devices, the DBManager that the graph supplies.
 */
package com.sydenor.ishowlight.injector.modules;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.data.database.DBManager;
import com.sydenor.ishowlight.data.model.devices.DeviceManager;
import com.sydenor.ishowlight.data.model.status.StatusManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the app-wide managers; AppModule_*Factory call these methods.
 */
@Module
public class AppModule {

    /**
     * Singleton scope means every injection of DeviceManager within the component gets this same
     * instance.
     */
    @Provides
    @Singleton
    DeviceManager provideDeviceManager(App app, DBManager dbManager) {
        return new DeviceManager(app, dbManager);
    }

    @Provides
    @Singleton
    StatusManager provideStatusManager(App app) {
        return new StatusManager(app);
    }
}
