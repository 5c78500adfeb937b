/*
 * Dagger members injector that takes a DeviceManager and a DBManager from its two providers and
 * writes them into the package-visible fields of a BridgePickerActivity. The static inject methods
 * set one field each, without needing an injector instance.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BridgePickerActivity_MembersInjector implements MembersInjector<BridgePickerActivity> {
  private final Provider<DeviceManager> mDeviceManagerProvider;

  private final Provider<DBManager> dbManagerProvider;

  public BridgePickerActivity_MembersInjector(
      Provider<DeviceManager> mDeviceManagerProvider,
      Provider<DBManager> dbManagerProvider) {
    this.mDeviceManagerProvider = mDeviceManagerProvider;
    this.dbManagerProvider = dbManagerProvider;
  }

  public static MembersInjector<BridgePickerActivity> create(
      Provider<DeviceManager> mDeviceManagerProvider,
      Provider<DBManager> dbManagerProvider) {
    return new BridgePickerActivity_MembersInjector(mDeviceManagerProvider, dbManagerProvider);
  }

  @Override
  public void injectMembers(BridgePickerActivity instance) {
    // Each call asks both providers again, device manager first and then database manager. Whether
    // the same objects come back depends on how the providers are scoped.
    injectMDeviceManager(instance, mDeviceManagerProvider.get());
    injectDbManager(instance, dbManagerProvider.get());
  }

  public static void injectMDeviceManager(
      BridgePickerActivity instance, DeviceManager mDeviceManager) {
    instance.mDeviceManager = mDeviceManager;
  }

  public static void injectDbManager(BridgePickerActivity instance, DBManager dbManager) {
    instance.dbManager = dbManager;
  }
}
