/*
 * Dagger graph for NavigationDrawerFragment, combining NavigationDrawerFragmentModule with
 * AppComponent; an AppComponent instance must be supplied to build it.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.NavigationDrawerFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.NavigationDrawerFragment;

import dagger.Component;

/**
 * Modules specific for Navigation Drawer Fragment
 */
@Component(dependencies = AppComponent.class, modules = {NavigationDrawerFragmentModule.class})
public interface NavigationDrawerFragmentComponent {
    // Injects the fragment's members and returns the same fragment.
    NavigationDrawerFragment inject(NavigationDrawerFragment navigationDrawerFragment);
}
