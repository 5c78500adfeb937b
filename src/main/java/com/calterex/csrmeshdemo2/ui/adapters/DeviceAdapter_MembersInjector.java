/*
 * Fills DeviceAdapter's StatusManager field for Dagger: injectMembers pulls a value from the
 * stored provider on each call and passes it to the static injectMStatusManager, which assigns the
 * package-visible field directly. create is a factory with the same effect as the constructor.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import com.calterex.csrmeshdemo2.data.model.status.StatusManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceAdapter_MembersInjector implements MembersInjector<DeviceAdapter> {
  private final Provider<StatusManager> mStatusManagerProvider;

  public DeviceAdapter_MembersInjector(Provider<StatusManager> mStatusManagerProvider) {
    this.mStatusManagerProvider = mStatusManagerProvider;
  }

  public static MembersInjector<DeviceAdapter> create(
      Provider<StatusManager> mStatusManagerProvider) {
    return new DeviceAdapter_MembersInjector(mStatusManagerProvider);
  }

  @Override
  public void injectMembers(DeviceAdapter instance) {
    injectMStatusManager(instance, mStatusManagerProvider.get());
  }

  public static void injectMStatusManager(DeviceAdapter instance, StatusManager mStatusManager) {
    instance.mStatusManager = mStatusManager;
  }
}
