/*
 * Dagger graph for DeviceControlActivity; an AppComponent must be supplied to build it, alongside
 * DeviceControlActivityModule.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DeviceControlActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.DeviceControlActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = DeviceControlActivityModule.class)
public interface DeviceControlActivityComponent {
    /**
     * Returns the activity once its members are injected.
     */
    DeviceControlActivity inject(DeviceControlActivity deviceControlActivity);
}
