/*
 * Assigns GatewayDialog's non-private mDBManager field from a provider, fetching the value each
 * time injectMembers runs.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GatewayDialog_MembersInjector implements MembersInjector<GatewayDialog> {
  private final Provider<DBManager> mDBManagerProvider;

  public GatewayDialog_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<GatewayDialog> create(Provider<DBManager> mDBManagerProvider) {
    return new GatewayDialog_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(GatewayDialog instance) {
    // The provider is asked for a value on every call, so the provider decides whether dialogs
    // share one DBManager.
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(GatewayDialog instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }
}
