/*
 * Dagger graph for DevicesPickerActivity that depends on AppComponent and installs
 * DevicesPickerActivityModule.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DevicesPickerActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.DevicesPickerActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = DevicesPickerActivityModule.class)
public interface DevicesPickerActivityComponent {
    /**
     * Fills the picker activity's injectable members, then returns the same instance.
     */
    DevicesPickerActivity inject(DevicesPickerActivity devicesPickerActivity);
}
