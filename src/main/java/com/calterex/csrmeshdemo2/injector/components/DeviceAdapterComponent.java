/*
 * Dagger graph for DeviceAdapter, using DeviceAdapterModule plus AppComponent's getters.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DeviceAdapterModule;
import com.calterex.csrmeshdemo2.ui.adapters.DeviceAdapter;

import dagger.Component;

/**
 * DeviceAdapter component
 */
@Component(dependencies = AppComponent.class,modules = DeviceAdapterModule.class)
public interface DeviceAdapterComponent {
    /**
     * Injects the adapter's members and returns the same adapter.
     */
    DeviceAdapter inject(DeviceAdapter deviceAdapter);
}
