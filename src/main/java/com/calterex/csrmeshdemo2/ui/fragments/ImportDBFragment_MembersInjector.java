/*
 * Fills the two injected fields of ImportDBFragment. injectMembers takes one value from each
 * provider on every call and assigns it straight to the fragment, the database manager first and
 * then the device manager.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImportDBFragment_MembersInjector implements MembersInjector<ImportDBFragment> {
  private final Provider<DBManager> mDBManagerProvider;

  private final Provider<DeviceManager> mDeviceManagerProvider;

  /**
   * Keeps the providers; no value is fetched until injectMembers runs.
   */
  public ImportDBFragment_MembersInjector(
      Provider<DBManager> mDBManagerProvider, Provider<DeviceManager> mDeviceManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
    this.mDeviceManagerProvider = mDeviceManagerProvider;
  }

  public static MembersInjector<ImportDBFragment> create(
      Provider<DBManager> mDBManagerProvider, Provider<DeviceManager> mDeviceManagerProvider) {
    return new ImportDBFragment_MembersInjector(mDBManagerProvider, mDeviceManagerProvider);
  }

  /**
   * A new value is requested from each provider on every call.
   */
  @Override
  public void injectMembers(ImportDBFragment instance) {
    injectMDBManager(instance, mDBManagerProvider.get());
    injectMDeviceManager(instance, mDeviceManagerProvider.get());
  }

  /**
   * Writes the field directly, so it works without a component.
   */
  public static void injectMDBManager(ImportDBFragment instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }

  public static void injectMDeviceManager(ImportDBFragment instance, DeviceManager mDeviceManager) {
    instance.mDeviceManager = mDeviceManager;
  }
}
