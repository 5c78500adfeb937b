package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mDBManager of a MainActivity directly, so that field must stay non-private and in this
 * package.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DBManager> mDBManagerProvider;

  public MainActivity_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<DBManager> mDBManagerProvider) {
    return new MainActivity_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(MainActivity instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }
}
