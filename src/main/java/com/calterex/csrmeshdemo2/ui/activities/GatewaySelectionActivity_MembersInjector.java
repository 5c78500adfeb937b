/*
 * Sets GatewaySelectionActivity's package-visible mDBManager from a stored provider each time
 * injectMembers runs; create wraps a provider into a new injector.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GatewaySelectionActivity_MembersInjector implements MembersInjector<GatewaySelectionActivity> {
  private final Provider<DBManager> mDBManagerProvider;

  public GatewaySelectionActivity_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<GatewaySelectionActivity> create(
      Provider<DBManager> mDBManagerProvider) {
    return new GatewaySelectionActivity_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(GatewaySelectionActivity instance) {
    // A value is taken from the provider on every injection, not cached in the injector.
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(GatewaySelectionActivity instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }
}
