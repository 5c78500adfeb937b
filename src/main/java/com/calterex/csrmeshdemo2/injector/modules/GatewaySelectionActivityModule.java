package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.GatewaySelectionActivity;

import dagger.Provides;

/**
 * Holds the activity passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class GatewaySelectionActivityModule {
    private GatewaySelectionActivity mGatewaySelectionActivity;

    public GatewaySelectionActivityModule(GatewaySelectionActivity gatewaySelectionActivity) {
        this.mGatewaySelectionActivity = gatewaySelectionActivity;
    }

    @Provides
    GatewaySelectionActivity provideGatewaySelectionActivity() {
        return mGatewaySelectionActivity;
    }
}
