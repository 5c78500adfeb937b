/*
 * Sets GatewaysAssociatedActivity's non-private mDBManager field from a stored provider on each
 * injectMembers call; create builds a new injector around the given provider.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GatewaysAssociatedActivity_MembersInjector implements MembersInjector<GatewaysAssociatedActivity> {
  private final Provider<DBManager> mDBManagerProvider;

  public GatewaysAssociatedActivity_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<GatewaysAssociatedActivity> create(
      Provider<DBManager> mDBManagerProvider) {
    return new GatewaysAssociatedActivity_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(GatewaysAssociatedActivity instance) {
    // The provider is queried on every call, so it decides whether activities share one DBManager.
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(GatewaysAssociatedActivity instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }
}
