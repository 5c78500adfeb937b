/*
 * Dagger graph for GatewaySelectionActivity; it needs an AppComponent when built and also installs
 * GatewaySelectionActivityModule.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.GatewaySelectionActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.GatewaySelectionActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = GatewaySelectionActivityModule.class)
public interface GatewaySelectionActivityComponent {
    /**
     * Injects the activity's members and returns that same activity.
     */
    GatewaySelectionActivity inject(GatewaySelectionActivity gatewaySelectionActivity);
}
