/*
 * Dagger graph for GatewayDialog, combining GatewayDialogModule with what AppComponent's getters
 * expose.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.GatewayDialogModule;
import com.calterex.csrmeshdemo2.ui.activities.GatewayDialog;

import dagger.Component;

/**
 * Modules specific for Dialog of Gateway is selected
 */
@Component(dependencies = AppComponent.class, modules = { GatewayDialogModule.class })
public interface GatewayDialogComponent {
    // Injects the dialog's members and returns the same dialog.
    GatewayDialog inject(GatewayDialog gatewayDialog);
}
