package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.adapters.DeviceAdapter;

import dagger.Provides;

/**
 * Holds the adapter passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class DeviceAdapterModule {
    private DeviceAdapter mDeviceAdapter;

    public DeviceAdapterModule(DeviceAdapter deviceAdapter) {
        this.mDeviceAdapter = deviceAdapter;
    }

    @Provides
    DeviceAdapter provideDeviceAdapter() {
        return mDeviceAdapter;
    }
}
