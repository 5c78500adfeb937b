package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.DeviceControlActivity;

import dagger.Provides;

/**
 * Holds the activity passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class DeviceControlActivityModule {
    private DeviceControlActivity mDeviceControlActivity;

    public DeviceControlActivityModule(DeviceControlActivity deviceControlActivity) {
        this.mDeviceControlActivity = deviceControlActivity;
    }

    @Provides
    DeviceControlActivity provideDeviceControlActivity() {
        return mDeviceControlActivity;
    }
}
