/*
 * Dagger members injector for DevicesFragment that fills its two injected fields from providers.
 * injectMembers takes one fresh value from each provider per call and passes it to a static
 * helper, which writes the field directly. That direct write is why the fields are
 * package-private. create is a factory that does the same as the constructor.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DevicesFragment_MembersInjector implements MembersInjector<DevicesFragment> {
  private final Provider<DeviceManager> mDeviceManagerProvider;

  private final Provider<DBManager> mDBManagerProvider;

  public DevicesFragment_MembersInjector(
      Provider<DeviceManager> mDeviceManagerProvider,
      Provider<DBManager> mDBManagerProvider) {
    this.mDeviceManagerProvider = mDeviceManagerProvider;
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<DevicesFragment> create(
      Provider<DeviceManager> mDeviceManagerProvider,
      Provider<DBManager> mDBManagerProvider) {
    return new DevicesFragment_MembersInjector(mDeviceManagerProvider, mDBManagerProvider);
  }

  @Override
  public void injectMembers(DevicesFragment instance) {
    // Each call gets new values from the providers, so injecting again can replace both fields.
    injectMDeviceManager(instance, mDeviceManagerProvider.get());
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDeviceManager(
      DevicesFragment instance, DeviceManager mDeviceManager) {
    instance.mDeviceManager = mDeviceManager;
  }

  public static void injectMDBManager(
      DevicesFragment instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }
}
