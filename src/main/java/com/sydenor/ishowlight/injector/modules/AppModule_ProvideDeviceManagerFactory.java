/*
 * Supplies a DeviceManager by calling AppModule.provideDeviceManager with the App and DBManager
 * drawn from their providers. create() is the static entry point. Each get() calls the module
 * afresh, so any caching must come from a wrapping scope.
 */
package com.sydenor.ishowlight.injector.modules;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.data.database.DBManager;
import com.sydenor.ishowlight.data.model.devices.DeviceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideDeviceManagerFactory implements Factory<DeviceManager> {
  private final AppModule module;

  private final Provider<App> appProvider;

  private final Provider<DBManager> dbManagerProvider;

  public AppModule_ProvideDeviceManagerFactory(
      AppModule module, Provider<App> appProvider, Provider<DBManager> dbManagerProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.dbManagerProvider = dbManagerProvider;
  }

  @Override
  public DeviceManager get() {
    // Both providers are resolved on every call before the module runs; a null result throws
    // NullPointerException instead of reaching injected fields.
    DeviceManager provided = module.provideDeviceManager(appProvider.get(), dbManagerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DeviceManager> create(
      AppModule module, Provider<App> appProvider, Provider<DBManager> dbManagerProvider) {
    return new AppModule_ProvideDeviceManagerFactory(module, appProvider, dbManagerProvider);
  }
}
