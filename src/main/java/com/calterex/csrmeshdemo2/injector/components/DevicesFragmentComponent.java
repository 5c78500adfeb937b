/*
 * Dagger graph for DevicesFragment, combining DevicesFragmentModule with the objects AppComponent
 * exposes.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DevicesFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.DevicesFragment;

import dagger.Component;

/**
 * DevicesFragment component
 */
@Component(dependencies = AppComponent.class,modules = DevicesFragmentModule.class)
public interface DevicesFragmentComponent {
    /**
     * Injects the fragment and returns that same fragment.
     */
    DevicesFragment inject(DevicesFragment devicesFragment);
}
