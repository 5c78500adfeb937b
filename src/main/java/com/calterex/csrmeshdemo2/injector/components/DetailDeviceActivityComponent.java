/*
 * Dagger graph for DetailDeviceActivity, built from DetailDeviceActivityModule and the
 * AppComponent dependency.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DetailDeviceActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailDeviceActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = DetailDeviceActivityModule.class)
public interface DetailDeviceActivityComponent {
    /**
     * Fills the activity's injectable members, then returns it.
     */
    DetailDeviceActivity inject(DetailDeviceActivity detailDeviceActivity);
}
