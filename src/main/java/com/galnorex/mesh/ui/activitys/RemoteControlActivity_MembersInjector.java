/*
 * Sets the DeviceManager field of a RemoteControlActivity, asking the provider for a value on each
 * injectMembers call.
 */
package com.galnorex.mesh.ui.activitys;

import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RemoteControlActivity_MembersInjector implements
    MembersInjector<RemoteControlActivity> {
  private final Provider<DeviceManager> mDeviceManagerProvider;

  public RemoteControlActivity_MembersInjector(Provider<DeviceManager> mDeviceManagerProvider) {
    this.mDeviceManagerProvider = mDeviceManagerProvider;
  }

  public static MembersInjector<RemoteControlActivity> create(
      Provider<DeviceManager> mDeviceManagerProvider) {
    return new RemoteControlActivity_MembersInjector(mDeviceManagerProvider);
  }

  @Override
  public void injectMembers(RemoteControlActivity instance) {
    injectMDeviceManager(instance, mDeviceManagerProvider.get());
  }

  /**
   * Assigns the given manager straight to the activity's field, so callers that already hold one
   * can inject it without a provider.
   */
  public static void injectMDeviceManager(
      RemoteControlActivity instance, DeviceManager mDeviceManager) {
    instance.mDeviceManager = mDeviceManager;
  }
}
