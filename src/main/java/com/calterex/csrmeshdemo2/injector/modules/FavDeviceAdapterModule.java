package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.adapters.FavDeviceAdapter;

import dagger.Provides;

/**
 * Holds the adapter passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class FavDeviceAdapterModule {
    private FavDeviceAdapter mFavDeviceAdapter;

    public FavDeviceAdapterModule(FavDeviceAdapter favDeviceAdapter) {
        this.mFavDeviceAdapter = favDeviceAdapter;
    }

    @Provides
    FavDeviceAdapter provideFavDeviceAdapter() {
        return mFavDeviceAdapter;
    }
}
