/*
 * Dagger graph for ManagePlacesFragment that depends on AppComponent and installs
 * ManagePlacesFragmentModule.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.ManagePlacesFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.ManagePlacesFragment;

import dagger.Component;

/**
 * ManagePlacesFragment component
 */
@Component(dependencies = AppComponent.class,modules = ManagePlacesFragmentModule.class)
public interface ManagePlacesFragmentComponent {
    /**
     * Fills the fragment's injectable members, then returns the fragment it was passed.
     */
    ManagePlacesFragment inject(ManagePlacesFragment managePlacesFragment);
}
