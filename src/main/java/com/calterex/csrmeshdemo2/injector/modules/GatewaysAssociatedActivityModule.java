package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.GatewaysAssociatedActivity;

import dagger.Provides;

/**
 * Holds the activity passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class GatewaysAssociatedActivityModule {
    private GatewaysAssociatedActivity mGatewaysAssociatedActivity;

    public GatewaysAssociatedActivityModule(GatewaysAssociatedActivity gatewaysAssociatedActivity) {
        this.mGatewaysAssociatedActivity = gatewaysAssociatedActivity;
    }

    @Provides
    GatewaysAssociatedActivity provideGatewaysAssociatedActivity() {
        return mGatewaysAssociatedActivity;
    }
}
