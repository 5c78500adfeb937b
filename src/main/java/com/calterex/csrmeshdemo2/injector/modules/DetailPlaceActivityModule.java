package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.DetailPlaceActivity;

import dagger.Provides;

/**
 * Holds the activity passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class DetailPlaceActivityModule {
    private DetailPlaceActivity mDetailPlaceActivity;

    public DetailPlaceActivityModule(DetailPlaceActivity detailPlaceActivity) {
        this.mDetailPlaceActivity = detailPlaceActivity;
    }

    @Provides
    DetailPlaceActivity provideDetailPlaceActivity() {
        return mDetailPlaceActivity;
    }
}
