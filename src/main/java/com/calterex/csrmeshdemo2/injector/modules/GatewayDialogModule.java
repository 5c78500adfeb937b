package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.GatewayDialog;

import dagger.Provides;

/**
 * Holds the dialog passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class GatewayDialogModule {
    private GatewayDialog mGatewayDialog;

    public GatewayDialogModule(GatewayDialog gatewayDialog) {
        this.mGatewayDialog = gatewayDialog;
    }

    @Provides
    GatewayDialog provideGatewayDialog() {
        return mGatewayDialog;
    }
}
