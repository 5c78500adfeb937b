package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.FavDevicesFragment;

import dagger.Provides;

/**
 * Holds the fragment passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class FavDevicesFragmentModule {
    private FavDevicesFragment mFavDevicesFragment;

    public FavDevicesFragmentModule(FavDevicesFragment favDevicesFragment) {
        this.mFavDevicesFragment = favDevicesFragment;
    }

    @Provides
    FavDevicesFragment provideFavDevicesFragment() {
        return mFavDevicesFragment;
    }
}
