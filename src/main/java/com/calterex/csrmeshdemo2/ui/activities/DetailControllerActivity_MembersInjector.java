/*
 * Fills the DBManager field of a DetailControllerActivity. The Provider given to the constructor
 * or to create is asked for an instance in injectMembers, and the static injectMDbManager assigns
 * it straight to the package-visible mDbManager field.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DetailControllerActivity_MembersInjector implements MembersInjector<DetailControllerActivity> {
  private final Provider<DBManager> mDbManagerProvider;

  public DetailControllerActivity_MembersInjector(Provider<DBManager> mDbManagerProvider) {
    this.mDbManagerProvider = mDbManagerProvider;
  }

  public static MembersInjector<DetailControllerActivity> create(
      Provider<DBManager> mDbManagerProvider) {
    return new DetailControllerActivity_MembersInjector(mDbManagerProvider);
  }


  @Override
  public void injectMembers(DetailControllerActivity instance) {
    // get() is called on every injection, so whether instances are shared depends on the
    // Provider's binding.
    injectMDbManager(instance, mDbManagerProvider.get());
  }

  public static void injectMDbManager(DetailControllerActivity instance, DBManager mDbManager) {
    instance.mDbManager = mDbManager;
  }
}
