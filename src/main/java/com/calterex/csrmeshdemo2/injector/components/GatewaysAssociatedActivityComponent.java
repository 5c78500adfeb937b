/*
 * Dagger graph for GatewaysAssociatedActivity, drawing objects from AppComponent's getters and
 * from GatewaysAssociatedActivityModule.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.GatewaysAssociatedActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.GatewaysAssociatedActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = GatewaysAssociatedActivityModule.class)
public interface GatewaysAssociatedActivityComponent {
    /**
     * Fills the activity's injectable members, then returns the activity it was given.
     */
    GatewaysAssociatedActivity inject(GatewaysAssociatedActivity gatewaysAssociatedActivity);
}
