package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.DetectedDevicesFragment;

import dagger.Provides;

/**
 * Holds the fragment passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class DetectedDevicesFragmentModule {
    private DetectedDevicesFragment mDetectedDevicesFragment;

    public DetectedDevicesFragmentModule(DetectedDevicesFragment detectedDevicesFragment) {
        this.mDetectedDevicesFragment = detectedDevicesFragment;
    }

    @Provides
    DetectedDevicesFragment provideDetectedDevicesFragment() {
        return mDetectedDevicesFragment;
    }
}
