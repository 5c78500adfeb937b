/*
 * Dagger graph that declares no module and has AppComponent as its one dependency.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.api.MeshLibraryManager;

import dagger.Component;

/**
 * Modules specific for MeshLibraryManager class
 */
@Component(dependencies = AppComponent.class)
public interface MeshLibraryManagerComponent {
    /**
     * Injects the manager and returns it.
     */
    MeshLibraryManager inject(MeshLibraryManager meshLibraryManager);
}
