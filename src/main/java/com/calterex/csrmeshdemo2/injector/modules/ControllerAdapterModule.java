/*
 * Stores the ControllerAdapter passed at construction and returns that same adapter from
 * provideControllerAdapterModule whenever one is requested for injection.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.adapters.ControllerAdapter;

import dagger.Provides;

@dagger.Module
public class ControllerAdapterModule {

    private ControllerAdapter mControllerAdapter;

    public ControllerAdapterModule(final ControllerAdapter controllerAdapter) {
        mControllerAdapter = controllerAdapter;
    }

    @Provides
    ControllerAdapter provideControllerAdapterModule() {
        return mControllerAdapter;
    }
}
