/*
 * Dagger graph for FavDevicesFragment, depending on AppComponent and installing
 * FavDevicesFragmentModule.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.FavDevicesFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.FavDevicesFragment;

import dagger.Component;

/**
 * Fav Devices Fragment component
 */
@Component(dependencies = AppComponent.class,modules = FavDevicesFragmentModule.class)
public interface FavDevicesFragmentComponent {
    /**
     * Injects the fragment's members, then returns the same fragment instance.
     */
    FavDevicesFragment inject(FavDevicesFragment favDevicesFragment);
}
