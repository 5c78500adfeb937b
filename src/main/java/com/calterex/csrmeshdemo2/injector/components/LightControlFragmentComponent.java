/*
 * Dagger graph for LightControlFragment; an AppComponent is required to build it, and it also
 * installs LightControlFragmentModule.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.LightControlFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.LightControlFragment;

import dagger.Component;

/**
 * Modules specific for Light Fragment
 */
@Component(dependencies = AppComponent.class, modules = LightControlFragmentModule.class)
public interface LightControlFragmentComponent {
    /**
     * Injects the fragment and returns that fragment.
     */
    LightControlFragment inject(LightControlFragment lightControlFragment);
}
