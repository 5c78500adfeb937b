/*
 * Dagger graph for AreasFragment, drawing on AreasFragmentModule and on what AppComponent exposes.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.AreasFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.AreasFragment;

import dagger.Component;

/**
 * Modules specific for Areas Fragment
 */
@Component(dependencies = AppComponent.class, modules = AreasFragmentModule.class)
public interface AreasFragmentComponent {
    /**
     * Injects the fragment's members and returns the same fragment.
     */
    AreasFragment inject(AreasFragment areasFragment);
}
