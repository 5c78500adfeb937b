package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.DevicesFragment;

import dagger.Provides;

/**
 * Holds the fragment passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class DevicesFragmentModule {
    private DevicesFragment mDevicesFragment;

    public DevicesFragmentModule(DevicesFragment devicesFragment) {
        this.mDevicesFragment = devicesFragment;
    }

    @Provides
    DevicesFragment provideDevicesFragment() {
        return mDevicesFragment;
    }
}
