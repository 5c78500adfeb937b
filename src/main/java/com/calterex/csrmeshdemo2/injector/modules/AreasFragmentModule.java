/*
 * Holds the one AreasFragment passed in at construction and returns that same instance whenever
 * the injection graph asks for an AreasFragment.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.AreasFragment;

import dagger.Provides;

@dagger.Module
public class AreasFragmentModule {

    private AreasFragment mAreasFragment;

    public AreasFragmentModule(final AreasFragment areasFragment) {
        mAreasFragment = areasFragment;
    }

    @Provides
    AreasFragment provideAreasFragment() {
        return mAreasFragment;
    }
}
