package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.LightControlFragment;

import dagger.Provides;

/**
 * Holds the fragment passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class LightControlFragmentModule {
    private LightControlFragment mLightControlFragment;

    public LightControlFragmentModule(LightControlFragment lightControlFragment) {
        this.mLightControlFragment = lightControlFragment;
    }

    @Provides
    LightControlFragment provideLightControlFragment() {
        return mLightControlFragment;
    }
}
