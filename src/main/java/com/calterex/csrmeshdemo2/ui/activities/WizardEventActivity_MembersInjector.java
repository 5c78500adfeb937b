/*
 * Sets mDbManager and mDeviceManager on a WizardEventActivity for Dagger. Each injectMembers call
 * takes one value from each provider, database manager first, and writes it straight into the
 * field. The static methods do the same with values the caller passes in. The activity reads both
 * managers while it runs, and mDbManager is needed when onCreate builds the pager adapter.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WizardEventActivity_MembersInjector implements MembersInjector<WizardEventActivity> {
  private final Provider<DBManager> mDbManagerProvider;

  private final Provider<DeviceManager> mDeviceManagerProvider;

  public WizardEventActivity_MembersInjector(
      Provider<DBManager> mDbManagerProvider,
      Provider<DeviceManager> mDeviceManagerProvider) {
    this.mDbManagerProvider = mDbManagerProvider;
    this.mDeviceManagerProvider = mDeviceManagerProvider;
  }

  public static MembersInjector<WizardEventActivity> create(
      Provider<DBManager> mDbManagerProvider,
      Provider<DeviceManager> mDeviceManagerProvider) {
    return new WizardEventActivity_MembersInjector(mDbManagerProvider, mDeviceManagerProvider);
  }

  @Override
  public void injectMembers(WizardEventActivity instance) {
    injectMDbManager(instance, mDbManagerProvider.get());
    injectMDeviceManager(instance, mDeviceManagerProvider.get());
  }

  public static void injectMDbManager(WizardEventActivity instance, DBManager mDbManager) {
    // Direct field writes like this one need the activity's fields to stay visible within this
    // package.
    instance.mDbManager = mDbManager;
  }

  public static void injectMDeviceManager(WizardEventActivity instance, DeviceManager mDeviceManager) {
    instance.mDeviceManager = mDeviceManager;
  }
}
