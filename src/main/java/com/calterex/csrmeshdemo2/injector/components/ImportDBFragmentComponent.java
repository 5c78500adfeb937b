/*
 * Dagger graph for ImportDBFragment that combines ImportDBFragmentModule with the AppComponent
 * dependency.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.ImportDBFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.ImportDBFragment;

import dagger.Component;

/**
 * ImportDBFragment component
 */
@Component(dependencies = AppComponent.class,modules = ImportDBFragmentModule.class)
public interface ImportDBFragmentComponent {
    /**
     * Injects the fragment's members and returns the same fragment.
     */
    ImportDBFragment inject(ImportDBFragment importDBFragment);
}
