/*
 * Stores the DetailAreaActivity passed to its constructor and returns that same instance from
 * provideDetailDeviceActivity whenever a DetailAreaActivity is injected.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.DetailAreaActivity;

import dagger.Provides;

@dagger.Module
public class DetailAreaActivityModule {

    private DetailAreaActivity mDetailAreaActivity;

    public DetailAreaActivityModule(final DetailAreaActivity detailAreaActivity) {
        mDetailAreaActivity = detailAreaActivity;
    }

    @Provides
    DetailAreaActivity provideDetailDeviceActivity() {
        return mDetailAreaActivity;
    }
}
