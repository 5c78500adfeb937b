package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.DevicesPickerActivity;

import dagger.Provides;

/**
 * Holds the activity passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class DevicesPickerActivityModule {
    private DevicesPickerActivity mDevicesPickerActivity;

    public DevicesPickerActivityModule(DevicesPickerActivity devicesPickerActivity) {
        this.mDevicesPickerActivity = devicesPickerActivity;
    }

    @Provides
    DevicesPickerActivity provideDevicesPickerActivity() {
        return mDevicesPickerActivity;
    }
}
