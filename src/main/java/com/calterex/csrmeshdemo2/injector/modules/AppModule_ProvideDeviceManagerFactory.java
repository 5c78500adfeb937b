/*
 * Supplies DeviceManager objects to the injection graph by calling AppModule.provideDeviceManager
 * with an App and a DBManager taken from their providers. Nothing is cached, so each get call
 * repeats both provider lookups and the module call. Any reuse therefore depends on the providers
 * passed to create.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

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
    // A null result from the module is rejected here with a NullPointerException carrying the
    // message below, so callers of get never receive null.
    return Preconditions.checkNotNull(
        module.provideDeviceManager(appProvider.get(), dbManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceManager> create(
      AppModule module, Provider<App> appProvider, Provider<DBManager> dbManagerProvider) {
    return new AppModule_ProvideDeviceManagerFactory(module, appProvider, dbManagerProvider);
  }

  /**
   * Calls the module directly with values the caller already has, skipping both providers and the
   * null check.
   */
  public static DeviceManager proxyProvideDeviceManager(
      AppModule instance, App app, DBManager dbManager) {
    return instance.provideDeviceManager(app, dbManager);
  }
}
