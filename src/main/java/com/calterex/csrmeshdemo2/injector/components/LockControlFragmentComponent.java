/*
 * Dagger graph for LockControlFragment, combining LockControlFragmentModule with the objects
 * AppComponent's getters provide.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.LockControlFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.LockControlFragment;

import dagger.Component;

/**
 * Modules specific for Lock Fragment
 */
@Component(dependencies = AppComponent.class, modules = LockControlFragmentModule.class)
public interface LockControlFragmentComponent {
    /**
     * Fills the fragment's injectable members and returns it.
     */
    LockControlFragment inject(LockControlFragment lockControlFragment);
}
