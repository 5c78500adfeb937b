/*
 * Supplies the fragment's DeviceManager field from a Provider: create or the constructor stores
 * the provider, and injectMembers fetches an instance from it and writes it through the static
 * injectMDeviceManager, which can also be called directly with an instance already in hand.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LightControlFragment_MembersInjector implements MembersInjector<LightControlFragment> {
    private final Provider<DeviceManager> mDeviceManagerProvider;

    public LightControlFragment_MembersInjector(Provider<DeviceManager> iMDeviceManagerProvider) {
        mDeviceManagerProvider = iMDeviceManagerProvider;
    }

    public static MembersInjector<LightControlFragment> create(Provider<DeviceManager> iMDeviceManagerProvider) {
        return new LightControlFragment_MembersInjector(iMDeviceManagerProvider);
    }

    @Override
    public void injectMembers(LightControlFragment iInstance) {
        // Calls get on every injection, so whether fragments share one DeviceManager depends on
        // the provider's binding.
        injectMDeviceManager(iInstance, mDeviceManagerProvider.get());
    }

    public static void injectMDeviceManager(LightControlFragment iInstance,
                                            DeviceManager iMDeviceManager) {
        iInstance.mDeviceManager = iMDeviceManager;
    }
}
