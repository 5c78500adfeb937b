package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.NewControllerActivity;

import dagger.Provides;

/**
 * Holds the activity passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class NewControllerActivityModule {
    private NewControllerActivity mNewControllerActivity;

    public NewControllerActivityModule(NewControllerActivity newControllerActivity) {
        this.mNewControllerActivity = newControllerActivity;
    }

    @Provides
    NewControllerActivity provideNewControllerActivity() {
        return mNewControllerActivity;
    }
}
