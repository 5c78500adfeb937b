package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.JoiningPlaceActivity;

import dagger.Provides;

/**
 * Holds the activity passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class JoiningPlaceActivityModule {
    private JoiningPlaceActivity mJoiningPlaceActivity;

    public JoiningPlaceActivityModule(JoiningPlaceActivity joiningPlaceActivity) {
        this.mJoiningPlaceActivity = joiningPlaceActivity;
    }

    @Provides
    JoiningPlaceActivity provideJoiningPlaceActivity() {
        return mJoiningPlaceActivity;
    }
}
