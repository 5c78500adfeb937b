/*
 * Fills EditEventSettingsActivity's two injected fields. It keeps one provider per field and, on
 * each injectMembers call, takes a value from each provider and assigns it straight to the field.
 * Because the assignment is direct, both fields must stay non-private and in this package.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditEventSettingsActivity_MembersInjector implements MembersInjector<EditEventSettingsActivity> {
  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<DBManager> dbManagerProvider;

  /**
   * The providers are only stored here; no value is fetched until injectMembers runs.
   */
  public EditEventSettingsActivity_MembersInjector(
      Provider<DeviceManager> deviceManagerProvider, Provider<DBManager> dbManagerProvider) {
    this.deviceManagerProvider = deviceManagerProvider;
    this.dbManagerProvider = dbManagerProvider;
  }

  public static MembersInjector<EditEventSettingsActivity> create(
      Provider<DeviceManager> deviceManagerProvider, Provider<DBManager> dbManagerProvider) {
    return new EditEventSettingsActivity_MembersInjector(deviceManagerProvider, dbManagerProvider);
  }

  @Override
  public void injectMembers(EditEventSettingsActivity instance) {
    // get() is called on every injection, so whether instances are shared between activities
    // depends on each provider.
    injectDeviceManager(instance, deviceManagerProvider.get());
    injectDbManager(instance, dbManagerProvider.get());
  }

  /**
   * Being static, each helper can set its field without an injector instance.
   */
  public static void injectDeviceManager(EditEventSettingsActivity instance,
      DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }

  public static void injectDbManager(EditEventSettingsActivity instance, DBManager dbManager) {
    instance.dbManager = dbManager;
  }
}
