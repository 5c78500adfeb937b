package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.ManagePlacesFragment;

import dagger.Provides;

/**
 * Holds the fragment passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class ManagePlacesFragmentModule {
    private ManagePlacesFragment mManagePlacesFragment;

    public ManagePlacesFragmentModule(ManagePlacesFragment managePlacesFragment) {
        this.mManagePlacesFragment = managePlacesFragment;
    }

    @Provides
    ManagePlacesFragment provideManagePlacesFragment() {
        return mManagePlacesFragment;
    }
}
