/*
 * Dagger injector for NewDeviceActivity that keeps one provider per injected field. Each
 * injectMembers call asks both providers and passes the results to the static setters, which write
 * the fields directly.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mDeviceManager, mDBManager of a NewDeviceActivity directly, so those fields must stay non-private and in this
 * package.
 */
public final class NewDeviceActivity_MembersInjector implements MembersInjector<NewDeviceActivity> {
  private final Provider<DeviceManager> mDeviceManagerProvider;

  private final Provider<DBManager> mDBManagerProvider;

  public NewDeviceActivity_MembersInjector(Provider<DeviceManager> mDeviceManagerProvider, Provider<DBManager> mDBManagerProvider) {
    this.mDeviceManagerProvider = mDeviceManagerProvider;
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<NewDeviceActivity> create(Provider<DeviceManager> mDeviceManagerProvider, Provider<DBManager> mDBManagerProvider) {
    return new NewDeviceActivity_MembersInjector(mDeviceManagerProvider, mDBManagerProvider);
  }

  @Override
  public void injectMembers(NewDeviceActivity instance) {
    // The device manager is set first, then the database manager. Each call asks both providers
    // again, and whether that yields new objects depends on the providers.
    injectMDeviceManager(instance, mDeviceManagerProvider.get());
    injectMDBManager(instance, mDBManagerProvider.get());
  }

  public static void injectMDeviceManager(NewDeviceActivity instance, DeviceManager mDeviceManager) {
    instance.mDeviceManager = mDeviceManager;
  }

  /**
   * Static, so a caller that already holds a DBManager can set the field without a provider.
   */
  public static void injectMDBManager(NewDeviceActivity instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }
}
