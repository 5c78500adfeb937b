/*
 * Dagger members injector that takes a DBManager and a DeviceManager from its two providers and
 * assigns them to a DetailAreaActivity's package-visible fields. The static inject methods set one
 * field each and need no injector instance.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DetailAreaActivity_MembersInjector implements MembersInjector<DetailAreaActivity> {
  private final Provider<DBManager> mDbManagerProvider;

  private final Provider<DeviceManager> mDeviceManagerProvider;

  public DetailAreaActivity_MembersInjector(
      Provider<DBManager> mDbManagerProvider, Provider<DeviceManager> mDeviceManagerProvider) {
    this.mDbManagerProvider = mDbManagerProvider;
    this.mDeviceManagerProvider = mDeviceManagerProvider;
  }

  public static MembersInjector<DetailAreaActivity> create(
      Provider<DBManager> mDbManagerProvider, Provider<DeviceManager> mDeviceManagerProvider) {
    return new DetailAreaActivity_MembersInjector(mDbManagerProvider, mDeviceManagerProvider);
  }

  @Override
  public void injectMembers(DetailAreaActivity instance) {
    // Each call asks both providers again, the database manager before the device manager, so what
    // is injected depends on how the providers are scoped.
    injectMDbManager(instance, mDbManagerProvider.get());
    injectMDeviceManager(instance, mDeviceManagerProvider.get());
  }

  public static void injectMDbManager(DetailAreaActivity instance, DBManager mDbManager) {
    instance.mDbManager = mDbManager;
  }

  public static void injectMDeviceManager(
      DetailAreaActivity instance, DeviceManager mDeviceManager) {
    instance.mDeviceManager = mDeviceManager;
  }
}
