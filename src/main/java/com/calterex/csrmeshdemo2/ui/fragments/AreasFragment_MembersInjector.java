/*
 * Assigns the DBManager dependency to an AreasFragment. create wraps a Provider, and each
 * injectMembers call takes get() from it and writes it to the package-private mDbManager field
 * through injectMDbManager. The static injectMDbManager can also set the field directly from a
 * supplied instance.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AreasFragment_MembersInjector implements MembersInjector<AreasFragment> {
  private final Provider<DBManager> mDbManagerProvider;

  public AreasFragment_MembersInjector(Provider<DBManager> mDbManagerProvider) {
    this.mDbManagerProvider = mDbManagerProvider;
  }

  public static MembersInjector<AreasFragment> create(Provider<DBManager> mDbManagerProvider) {
    return new AreasFragment_MembersInjector(mDbManagerProvider);
  }

  @Override
  public void injectMembers(AreasFragment instance) {
    injectMDbManager(instance, mDbManagerProvider.get());
  }

  public static void injectMDbManager(AreasFragment instance, DBManager mDbManager) {
    instance.mDbManager = mDbManager;
  }
}
