/*
 * Dagger graph for DetectedControllersFragment, using DetectedControllersFragmentModule and
 * AppComponent's getters; DaggerDetectedControllersFragmentComponent implements it.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DetectedControllersFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.DetectedControllersFragment;

import dagger.Component;

/**
 * Modules specific for Controllers fragment
 */
@Component(dependencies = AppComponent.class, modules = DetectedControllersFragmentModule.class)
public interface DetectedControllersFragmentComponent {
    /**
     * As implemented by DaggerDetectedControllersFragmentComponent, this returns the fragment
     * unchanged.
     */
    DetectedControllersFragment inject(DetectedControllersFragment detectedControllersFragment);
}
