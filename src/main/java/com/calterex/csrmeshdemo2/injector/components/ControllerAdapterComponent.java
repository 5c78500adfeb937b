/*
 * Dagger graph for ControllerAdapter, built on ControllerAdapterModule and AppComponent;
 * DaggerControllerAdapterComponent implements it.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.ControllerAdapterModule;
import com.calterex.csrmeshdemo2.ui.adapters.ControllerAdapter;

import dagger.Component;

/**
 * ControllerAdapter component
 */
@Component(dependencies = AppComponent.class, modules = ControllerAdapterModule.class)
public interface ControllerAdapterComponent {
    /**
     * Injects the adapter and hands back the same object.
     */
    ControllerAdapter inject(ControllerAdapter controllerAdapter);
}
