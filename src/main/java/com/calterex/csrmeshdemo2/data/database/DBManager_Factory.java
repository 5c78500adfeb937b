package com.calterex.csrmeshdemo2.data.database;

import com.calterex.csrmeshdemo2.App;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory of DBManager's @Inject constructor. Every get() builds a new DBManager; the component
 * wraps it to keep the one @Singleton instance.
 */
public final class DBManager_Factory implements Factory<DBManager> {
  private final Provider<App> appProvider;

  public DBManager_Factory(Provider<App> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public DBManager get() {
    return new DBManager(appProvider.get());
  }

  public static Factory<DBManager> create(Provider<App> appProvider) {
    return new DBManager_Factory(appProvider);
  }
}
