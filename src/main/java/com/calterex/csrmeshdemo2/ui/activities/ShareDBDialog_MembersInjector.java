/*
 * Fills the two injected fields of a ShareDBDialog for Dagger. injectMembers asks each provider
 * for a fresh value on every call and sets mDBManager first, then mDeviceManager. The static
 * setters assign values the caller already has.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareDBDialog_MembersInjector implements MembersInjector<ShareDBDialog> {
  private final Provider<DBManager> mDBManagerProvider;

  private final Provider<DeviceManager> mDeviceManagerProvider;

  public ShareDBDialog_MembersInjector(
      Provider<DBManager> mDBManagerProvider,
      Provider<DeviceManager> mDeviceManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
    this.mDeviceManagerProvider = mDeviceManagerProvider;
  }

  public static MembersInjector<ShareDBDialog> create(
      Provider<DBManager> mDBManagerProvider,
      Provider<DeviceManager> mDeviceManagerProvider) {
    return new ShareDBDialog_MembersInjector(mDBManagerProvider, mDeviceManagerProvider);
  }

  @Override
  public void injectMembers(ShareDBDialog instance) {
    // The dialog's constructor uses mDBManager right after injection, so both values must be ready
    // before it calls shareDB.
    injectMDBManager(instance, mDBManagerProvider.get());
    injectMDeviceManager(instance, mDeviceManagerProvider.get());
  }

  public static void injectMDBManager(ShareDBDialog instance, DBManager mDBManager) {
    // These direct writes need the dialog's fields to stay visible within this package.
    instance.mDBManager = mDBManager;
  }

  public static void injectMDeviceManager(ShareDBDialog instance, DeviceManager mDeviceManager) {
    instance.mDeviceManager = mDeviceManager;
  }
}
