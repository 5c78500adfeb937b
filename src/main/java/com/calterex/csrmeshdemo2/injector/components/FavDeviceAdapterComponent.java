/*
 * Dagger graph for FavDeviceAdapter, built from FavDeviceAdapterModule and the objects
 * AppComponent exposes.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.FavDeviceAdapterModule;
import com.calterex.csrmeshdemo2.ui.adapters.FavDeviceAdapter;

import dagger.Component;

/**
 * Modules specific for FavDeviceAdapter class
 */
@Component(dependencies = AppComponent.class, modules = FavDeviceAdapterModule.class)
public interface FavDeviceAdapterComponent {
    /**
     * Injects the adapter's members and returns the same adapter.
     */
    FavDeviceAdapter inject(FavDeviceAdapter favDeviceAdapter);
}
