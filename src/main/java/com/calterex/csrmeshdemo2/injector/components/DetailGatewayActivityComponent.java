/*
 * Dagger graph for DetailGatewayActivity; it combines DetailGatewayActivityModule with what
 * AppComponent exposes, so an AppComponent must be provided.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DetailGatewayActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailGatewayActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = DetailGatewayActivityModule.class)
public interface DetailGatewayActivityComponent {
    /**
     * Injects the activity in place and returns it.
     */
    DetailGatewayActivity inject(DetailGatewayActivity detailGatewayActivity);
}
