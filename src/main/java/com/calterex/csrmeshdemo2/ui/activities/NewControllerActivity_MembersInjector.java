/*
 * Dagger injector that keeps a DBManager provider and, on each injectMembers call, asks it for an
 * instance and passes that to the static setter.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mDBManager of a NewControllerActivity directly, so that field must stay non-private and in this
 * package.
 */
public final class NewControllerActivity_MembersInjector implements MembersInjector<NewControllerActivity> {
  private final Provider<DBManager> mDBManagerProvider;

  public NewControllerActivity_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<NewControllerActivity> create(Provider<DBManager> mDBManagerProvider) {
    return new NewControllerActivity_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(NewControllerActivity instance) {
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  /**
   * Takes the value directly, so a caller that already holds a DBManager can set the field without
   * a provider.
   */
  public static void injectMDBManager(NewControllerActivity instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }
}
