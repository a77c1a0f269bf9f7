/*
 * Singleton-scoped Dagger component built from AppModule. It exposes the DBManager, StatusManager,
 * DeviceManager and App so that dependent components such as MeshLibraryManagerComponent can draw
 * on them, and it injects the App itself.
 */
package com.sydenor.ishowlight.injector.components;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.data.database.DBManager;
import com.sydenor.ishowlight.data.model.devices.DeviceManager;
import com.sydenor.ishowlight.data.model.status.StatusManager;
import com.sydenor.ishowlight.injector.modules.AppModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {

    DBManager getDBManager();
    StatusManager getStatusManager();
    DeviceManager getDeviceManager();
    App getApplication();

    void inject(App app);
}
