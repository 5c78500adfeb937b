/*
 * Dagger members injector for SettingsFragment. Each injectMembers call takes a DBManager from the
 * provider and passes it to the static injectMDBManager, which writes the field.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mDBManager of a SettingsFragment directly, so that field must stay non-private and in this
 * package.
 */
public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<DBManager> mDBManagerProvider;

  public SettingsFragment_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<SettingsFragment> create(Provider<DBManager> mDBManagerProvider) {
    return new SettingsFragment_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // Calls get() once per injection; sharing of the instance depends on the provider's scope.
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(SettingsFragment instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }
}
