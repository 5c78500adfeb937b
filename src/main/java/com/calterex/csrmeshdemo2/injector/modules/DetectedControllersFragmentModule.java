package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.DetectedControllersFragment;

import dagger.Provides;

/**
 * Holds the fragment passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class DetectedControllersFragmentModule {
    private DetectedControllersFragment mDetectedControllersFragment;

    public DetectedControllersFragmentModule(DetectedControllersFragment detectedControllersFragment) {
        this.mDetectedControllersFragment = detectedControllersFragment;
    }

    @Provides
    DetectedControllersFragment provideDetectedControllersFragment() {
        return mDetectedControllersFragment;
    }
}
