/*
 * Wires a DeviceManager into a DeviceControlActivity for Dagger: create or the constructor keeps
 * the provider, injectMembers fetches from it, and the static injectMDeviceManager writes the
 * package-visible field.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mDeviceManager of a DeviceControlActivity directly, so that field must stay non-private and in this
 * package.
 */
public final class DeviceControlActivity_MembersInjector implements MembersInjector<DeviceControlActivity> {
  private final Provider<DeviceManager> mDeviceManagerProvider;

  public DeviceControlActivity_MembersInjector(Provider<DeviceManager> mDeviceManagerProvider) {
    this.mDeviceManagerProvider = mDeviceManagerProvider;
  }

  public static MembersInjector<DeviceControlActivity> create(Provider<DeviceManager> mDeviceManagerProvider) {
    return new DeviceControlActivity_MembersInjector(mDeviceManagerProvider);
  }

  @Override
  public void injectMembers(DeviceControlActivity instance) {
    // A fresh get on each injection; DeviceControlActivity.onCreate reads the field right after
    // super.onCreate, so this must run first.
    injectMDeviceManager(instance, mDeviceManagerProvider.get());
  }

  public static void injectMDeviceManager(DeviceControlActivity instance, DeviceManager mDeviceManager) {
    instance.mDeviceManager = mDeviceManager;
  }
}
