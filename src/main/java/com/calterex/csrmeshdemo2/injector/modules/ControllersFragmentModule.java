/*
 * Keeps the ControllersFragment handed to its constructor in a field and returns that same
 * instance from provideControllerFragment each time the graph asks for one.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.ControllersFragment;

import dagger.Provides;

@dagger.Module
public class ControllersFragmentModule {

    private ControllersFragment mControllerFragment;

    public ControllersFragmentModule(final ControllersFragment controllersFragment) {
        mControllerFragment = controllersFragment;
    }

    @Provides
    ControllersFragment provideControllerFragment() {
        return mControllerFragment;
    }
}
