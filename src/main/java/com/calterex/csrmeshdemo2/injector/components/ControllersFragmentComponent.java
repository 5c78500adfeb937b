/*
 * Dagger graph for ControllersFragment that combines ControllersFragmentModule with the objects
 * AppComponent exposes.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.ControllersFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.ControllersFragment;

import dagger.Component;

/**
 * ControllersFragmentComponent component
 */
@Component(dependencies = AppComponent.class, modules = ControllersFragmentModule.class)
public interface ControllersFragmentComponent {
    /**
     * Fills the fragment's injectable members, then returns that same fragment.
     */
    ControllersFragment inject(ControllersFragment controllersFragment);
}
