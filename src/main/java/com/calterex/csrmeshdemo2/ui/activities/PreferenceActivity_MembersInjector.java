/*
 * Injects a DBManager into a PreferenceActivity for Dagger. injectMembers asks the stored provider
 * for a value on each call. The static injectMDBManager sets the field from a value the caller
 * already holds.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferenceActivity_MembersInjector
    implements MembersInjector<PreferenceActivity> {
  private final Provider<DBManager> mDBManagerProvider;

  public PreferenceActivity_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<PreferenceActivity> create(Provider<DBManager> mDBManagerProvider) {
    return new PreferenceActivity_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(PreferenceActivity instance) {
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(PreferenceActivity instance, DBManager mDBManager) {
    // This writes straight to the field, so mDBManager in PreferenceActivity has to stay visible
    // within this package.
    instance.mDBManager = mDBManager;
  }
}
