/*
 * Supplies a StatusManager by passing the App from its provider to AppModule.provideStatusManager
 * on each get(). create() builds the factory from the module and the App provider, and nothing is
 * cached here.
 */
package com.sydenor.ishowlight.injector.modules;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.data.model.status.StatusManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideStatusManagerFactory implements Factory<StatusManager> {
  private final AppModule module;

  private final Provider<App> appProvider;

  public AppModule_ProvideStatusManagerFactory(AppModule module, Provider<App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public StatusManager get() {
    // A null from the module throws NullPointerException here, so consumers never receive null.
    StatusManager provided = module.provideStatusManager(appProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<StatusManager> create(AppModule module, Provider<App> appProvider) {
    return new AppModule_ProvideStatusManagerFactory(module, appProvider);
  }
}
