/*
 * Sets ControllersFragment's mDBManager from a DBManager provider. injectMembers takes one
 * instance from the provider on each call and hands it to the static setter, which writes the
 * package-private field directly. The constructor and create only store the provider.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ControllersFragment_MembersInjector implements MembersInjector<ControllersFragment> {

  private final Provider<DBManager> mDBManagerProvider;

  public ControllersFragment_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<ControllersFragment> create(
      Provider<DBManager> mDBManagerProvider) {
    return new ControllersFragment_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(ControllersFragment instance) {
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(ControllersFragment instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }
}
