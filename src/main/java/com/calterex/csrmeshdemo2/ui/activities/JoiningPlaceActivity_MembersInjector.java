/*
 * Fills the two injected fields of JoiningPlaceActivity, DBManager and DeviceManager, from
 * providers supplied at construction; create only wraps the constructor. injectMembers asks each
 * provider for an instance when called and passes it to a static setter that assigns the
 * package-visible field directly, which requires both classes to share a package.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class JoiningPlaceActivity_MembersInjector implements MembersInjector<JoiningPlaceActivity> {
  private final Provider<DBManager> mDBManagerProvider;

  private final Provider<DeviceManager> mDeviceManagerProvider;

  public JoiningPlaceActivity_MembersInjector(Provider<DBManager> mDBManagerProvider,
      Provider<DeviceManager> mDeviceManagerProvider) {
    this.mDBManagerProvider = mDBManagerProvider;
    this.mDeviceManagerProvider = mDeviceManagerProvider;
  }

  public static MembersInjector<JoiningPlaceActivity> create(Provider<DBManager> mDBManagerProvider,
      Provider<DeviceManager> mDeviceManagerProvider) {
    return new JoiningPlaceActivity_MembersInjector(mDBManagerProvider, mDeviceManagerProvider);
  }

  @Override
  public void injectMembers(JoiningPlaceActivity instance) {
    // Whether repeated injections receive the same instance depends on each provider, not on this
    // class.
    injectMDBManager(instance, mDBManagerProvider.get());
    injectMDeviceManager(instance, mDeviceManagerProvider.get());
  }

  public static void injectMDBManager(JoiningPlaceActivity instance, DBManager mDBManager) {
    instance.mDBManager = mDBManager;
  }

  public static void injectMDeviceManager(JoiningPlaceActivity instance,
      DeviceManager mDeviceManager) {
    instance.mDeviceManager = mDeviceManager;
  }
}
