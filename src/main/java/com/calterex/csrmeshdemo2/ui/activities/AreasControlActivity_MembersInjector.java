/*
 * Fills the one injected field of AreasControlActivity. injectMembers takes a DBManager from the
 * provider and hands it to the static injectMDBManager, which assigns it straight to the field.
 * That static method can also be called alone with any DBManager.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mDBManager of a AreasControlActivity directly, so that field must stay non-private and in this
 * package.
 */
public final class AreasControlActivity_MembersInjector implements MembersInjector<AreasControlActivity> {
  /**
   * The provider's get() is called once for each injectMembers call.
   */
  private final Provider<DBManager> mDBManagerProvider;

  public AreasControlActivity_MembersInjector(Provider<DBManager> mDBManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<AreasControlActivity> create(Provider<DBManager> mDBManagerProvider) {
    return new AreasControlActivity_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(AreasControlActivity instance) {
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDBManager(AreasControlActivity instance, DBManager mDBManager) {
    // Assigned without a null check.
    instance.mDBManager = mDBManager;
  }
}
