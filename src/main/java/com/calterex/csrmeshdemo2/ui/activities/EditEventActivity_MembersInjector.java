package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns deviceManager, dbManager of a EditEventActivity directly, so those fields must stay non-private and in this
 * package.
 */
public final class EditEventActivity_MembersInjector implements MembersInjector<EditEventActivity> {
  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<DBManager> dbManagerProvider;

  public EditEventActivity_MembersInjector(Provider<DeviceManager> deviceManagerProvider, Provider<DBManager> dbManagerProvider) {
    this.deviceManagerProvider = deviceManagerProvider;
    this.dbManagerProvider = dbManagerProvider;
  }

  public static MembersInjector<EditEventActivity> create(Provider<DeviceManager> deviceManagerProvider, Provider<DBManager> dbManagerProvider) {
    return new EditEventActivity_MembersInjector(deviceManagerProvider, dbManagerProvider);
  }

  @Override
  public void injectMembers(EditEventActivity instance) {
    injectDeviceManager(instance, deviceManagerProvider.get());
    injectDbManager(instance, dbManagerProvider.get());
  }

  public static void injectDeviceManager(EditEventActivity instance, DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }

  public static void injectDbManager(EditEventActivity instance, DBManager dbManager) {
    instance.dbManager = dbManager;
  }
}
