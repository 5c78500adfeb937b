/*
 * Wires a DBManager into a DetailPlaceActivity for Dagger: the provider passed to create or the
 * constructor supplies an instance on each injectMembers call, and injectMDBManager assigns it.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mDBManager of a DetailPlaceActivity directly, so that field must stay non-private and in this
 * package.
 */
public final class DetailPlaceActivity_MembersInjector implements MembersInjector<DetailPlaceActivity> {
  private final Provider<DBManager> mDBManagerProvider;

  public DetailPlaceActivity_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<DetailPlaceActivity> create(Provider<DBManager> mDBManagerProvider) {
    return new DetailPlaceActivity_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(DetailPlaceActivity instance) {
    // The provider's scope decides whether this is a fresh DBManager or a shared one.
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(DetailPlaceActivity instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }
}
