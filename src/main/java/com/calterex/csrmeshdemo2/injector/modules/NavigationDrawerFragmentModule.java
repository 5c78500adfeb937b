package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.NavigationDrawerFragment;

import dagger.Provides;

/**
 * Holds the fragment passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class NavigationDrawerFragmentModule {
    private NavigationDrawerFragment mNavigationDrawerFragment;

    public NavigationDrawerFragmentModule(NavigationDrawerFragment navigationDrawerFragment) {
        this.mNavigationDrawerFragment = navigationDrawerFragment;
    }

    @Provides
    NavigationDrawerFragment provideNavigationDrawerFragment() {
        return mNavigationDrawerFragment;
    }
}
