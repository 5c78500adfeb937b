package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.NewDeviceActivity;

import dagger.Provides;

/**
 * Holds the activity passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class NewDeviceActivityModule {
    private NewDeviceActivity mNewDeviceActivity;

    public NewDeviceActivityModule(NewDeviceActivity newDeviceActivity) {
        this.mNewDeviceActivity = newDeviceActivity;
    }

    @Provides
    NewDeviceActivity provideNewDeviceActivity() {
        return mNewDeviceActivity;
    }
}
