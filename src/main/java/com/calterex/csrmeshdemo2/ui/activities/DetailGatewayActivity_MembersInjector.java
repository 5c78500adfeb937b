/*
 * Wires a DBManager into a DetailGatewayActivity for Dagger: injectMembers gets one instance from
 * the provider held since construction and assigns it through the static injectMDBManager.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mDBManager of a DetailGatewayActivity directly, so that field must stay non-private and in this
 * package.
 */
public final class DetailGatewayActivity_MembersInjector implements MembersInjector<DetailGatewayActivity> {
  private final Provider<DBManager> mDBManagerProvider;

  public DetailGatewayActivity_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<DetailGatewayActivity> create(Provider<DBManager> mDBManagerProvider) {
    return new DetailGatewayActivity_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(DetailGatewayActivity instance) {
    // A new get happens on every injection; whether the instances are shared depends on the
    // provider's scope.
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(DetailGatewayActivity instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }
}
