package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.DeveloperActivity;

import dagger.Provides;

/**
 * Holds the activity passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class DeveloperActivityModule {
    private DeveloperActivity mDeveloperActivity;

    public DeveloperActivityModule(DeveloperActivity developerActivity) {
        this.mDeveloperActivity = developerActivity;
    }

    @Provides
    DeveloperActivity provideDeveloperActivity() {
        return mDeveloperActivity;
    }
}
