/*
 * Supplies StatusManager objects by calling AppModule.provideStatusManager with the App drawn from
 * appProvider on every get call. No result is kept, so each call repeats the lookup and the module
 * call.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.data.model.status.StatusManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideStatusManagerFactory
    implements Factory<StatusManager> {
  private final AppModule module;
  private final Provider<App> appProvider;

  public AppModule_ProvideStatusManagerFactory(
      AppModule module, Provider<App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public StatusManager get() {
    // A null StatusManager from the module fails here with a NullPointerException instead of
    // reaching the class being injected.
    return Preconditions.checkNotNull(
        module.provideStatusManager(appProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StatusManager> create(
      AppModule module, Provider<App> appProvider) {
    return new AppModule_ProvideStatusManagerFactory(module, appProvider);
  }

  public static StatusManager proxyProvideStatusManager(
      AppModule instance, App app) {
    // Unlike get, this takes the App directly and returns the module's result unchecked, null
    // included.
    return instance.provideStatusManager(app);
  }
}
