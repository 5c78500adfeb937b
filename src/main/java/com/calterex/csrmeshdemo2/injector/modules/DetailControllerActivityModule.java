/*
 * Holds the DetailControllerActivity given at construction in mDetailControllerActiviy and returns
 * that same reference from provideDetailControllerActivity each time the graph requests a
 * DetailControllerActivity.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.DetailControllerActivity;

import dagger.Provides;

@dagger.Module
public class DetailControllerActivityModule {

    private DetailControllerActivity mDetailControllerActiviy;

    public DetailControllerActivityModule(final DetailControllerActivity detailControllerActivity) {
        mDetailControllerActiviy = detailControllerActivity;
    }

    @Provides
    DetailControllerActivity provideDetailControllerActivity() {
        return mDetailControllerActiviy;
    }
}
