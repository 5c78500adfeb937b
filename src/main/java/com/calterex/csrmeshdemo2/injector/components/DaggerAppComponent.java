package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.database.DBManager_Factory;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.data.model.status.StatusManager;
import com.calterex.csrmeshdemo2.injector.modules.AppModule;
import com.calterex.csrmeshdemo2.injector.modules.AppModule_ProvideAppFactory;
import com.calterex.csrmeshdemo2.injector.modules.AppModule_ProvideDeviceManagerFactory;
import com.calterex.csrmeshdemo2.injector.modules.AppModule_ProvideStatusManagerFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Every binding is @Singleton, so each provider is wrapped once in DoubleCheck: the first get()
   * builds the object and later calls return that same one.
   */
  private Provider<App> provideAppProvider;

  private Provider<DBManager> dBManagerProvider;

  private Provider<DeviceManager> provideDeviceManagerProvider;

  private Provider<StatusManager> provideStatusManagerProvider;

  /**
   * Reached only through Builder.build, so an instance exists only after appModule was set.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Nothing is built here; each object is made on its first request.
    this.provideAppProvider =
        DoubleCheck.provider(AppModule_ProvideAppFactory.create(builder.appModule));
    this.dBManagerProvider = DoubleCheck.provider(DBManager_Factory.create(provideAppProvider));
    this.provideDeviceManagerProvider =
        DoubleCheck.provider(
            AppModule_ProvideDeviceManagerFactory.create(
                builder.appModule, provideAppProvider, dBManagerProvider));
    this.provideStatusManagerProvider =
        DoubleCheck.provider(
            AppModule_ProvideStatusManagerFactory.create(builder.appModule, provideAppProvider));
  }

  @Override
  public App getApplication() {
    return provideAppProvider.get();
  }

  @Override
  public DBManager getDBManager() {
    return dBManagerProvider.get();
  }

  @Override
  public DeviceManager getDeviceManager() {
    return provideDeviceManagerProvider.get();
  }

  @Override
  public StatusManager getStatusManager() {
    return provideStatusManagerProvider.get();
  }

  @Override
  public void inject(App app) {
    // App declares no @Inject members, so there is nothing to assign.
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      // Null fails here, so build's check fires only when this setter was never called.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // AppModule has no no-arg constructor (it needs the App), so it is mandatory.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }
  }
}
