/*
 * Builds DBManager instances by passing the App taken from the supplied provider into the
 * DBManager constructor.
 */
package com.sydenor.ishowlight.data.database;

import com.sydenor.ishowlight.App;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DBManager_Factory implements Factory<DBManager> {
  private final Provider<App> appProvider;

  public DBManager_Factory(Provider<App> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public DBManager get() {
    // The provider is read on every call, so each get() returns a new DBManager.
    return new DBManager(appProvider.get());
  }

  public static Factory<DBManager> create(Provider<App> appProvider) {
    return new DBManager_Factory(appProvider);
  }
}
