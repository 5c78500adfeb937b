/*
 * Dagger graph for AreasControlActivity, built on AreasControlActivityModule plus AppComponent's
 * getters.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.AreasControlActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.AreasControlActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = AreasControlActivityModule.class)
public interface AreasControlActivityComponent {
    /**
     * Fills the activity's injectable members and returns the same instance.
     */
    AreasControlActivity inject(AreasControlActivity areasControlActivity);
}
