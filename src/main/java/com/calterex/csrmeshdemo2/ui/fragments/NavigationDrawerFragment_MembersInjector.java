/*
 * Dagger members injector that fills NavigationDrawerFragment's DBManager field from a provider.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationDrawerFragment_MembersInjector implements MembersInjector<NavigationDrawerFragment> {
  private final Provider<DBManager> mDBManagerProvider;

  public NavigationDrawerFragment_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<NavigationDrawerFragment> create(Provider<DBManager> mDBManagerProvider) {
      return new NavigationDrawerFragment_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(NavigationDrawerFragment instance) {
    // Takes a DBManager from the provider on each injection and assigns it directly to the
    // package-visible field.
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(NavigationDrawerFragment instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }
}
