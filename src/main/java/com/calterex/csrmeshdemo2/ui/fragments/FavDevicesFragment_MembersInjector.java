/*
 * Sets FavDevicesFragment's dbManager field from a DBManager provider, either through
 * injectMembers or through the static injectDbManager.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FavDevicesFragment_MembersInjector
    implements MembersInjector<FavDevicesFragment> {
  private final Provider<DBManager> dbManagerProvider;

  public FavDevicesFragment_MembersInjector(Provider<DBManager> dbManagerProvider) {
    this.dbManagerProvider = dbManagerProvider;
  }

  public static MembersInjector<FavDevicesFragment> create(Provider<DBManager> dbManagerProvider) {
    return new FavDevicesFragment_MembersInjector(dbManagerProvider);
  }

  @Override
  public void injectMembers(FavDevicesFragment instance) {
    // The provider is asked once per injection, so whether fragments share a DBManager depends on
    // the provider's scope.
    injectDbManager(instance, dbManagerProvider.get());
  }

  public static void injectDbManager(
      FavDevicesFragment instance, DBManager dbManager) {
    // Writes the package-private field directly, which needs this class to be in the fragment's
    // package.
    instance.dbManager = dbManager;
  }
}
