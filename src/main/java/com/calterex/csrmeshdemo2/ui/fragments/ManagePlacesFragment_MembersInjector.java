/*
 * Dagger members injector for ManagePlacesFragment. Each injectMembers call takes a DBManager from
 * the provider and passes it to the static injectMDBManager, which writes the field.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mDBManager of a ManagePlacesFragment directly, so that field must stay non-private and in this
 * package.
 */
public final class ManagePlacesFragment_MembersInjector implements MembersInjector<ManagePlacesFragment> {
  private final Provider<DBManager> mDBManagerProvider;

  public ManagePlacesFragment_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<ManagePlacesFragment> create(Provider<DBManager> mDBManagerProvider) {
    return new ManagePlacesFragment_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(ManagePlacesFragment instance) {
    // Calls get() once per injection; whether each call returns a shared instance depends on the
    // provider's scope.
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(ManagePlacesFragment instance, DBManager mDBManager) {
    // Plain field write, so this works only while mDBManager is visible from this package.
    instance.mDBManager = mDBManager;
  }
}
