/*
 * Sets a DevicesPickerActivity's DBManager from a Provider, asking the Provider once per
 * injectMembers call.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mDbManager of a DevicesPickerActivity directly, so that field must stay non-private and in this
 * package.
 */
public final class DevicesPickerActivity_MembersInjector implements MembersInjector<DevicesPickerActivity> {
  /**
   * Queried on each injection, so whether activities share one DBManager depends on the Provider.
   */
  private final Provider<DBManager> mDbManagerProvider;

  public DevicesPickerActivity_MembersInjector(Provider<DBManager> mDbManagerProvider) {
    this.mDbManagerProvider = mDbManagerProvider;
  }

  public static MembersInjector<DevicesPickerActivity> create(Provider<DBManager> mDbManagerProvider) {
    return new DevicesPickerActivity_MembersInjector(mDbManagerProvider);
  }

  @Override
  public void injectMembers(DevicesPickerActivity instance) {
    injectMDbManager(instance, mDbManagerProvider.get());
  }

  /**
   * Static so a component can assign an already resolved DBManager without building this injector;
   * a null argument is stored as is.
   */
  public static void injectMDbManager(DevicesPickerActivity instance, DBManager mDbManager) {
    instance.mDbManager = mDbManager;
  }
}
