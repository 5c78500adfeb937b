/*
 * Dagger module that stores the SettingsFragment given at construction and returns that same
 * reference each time the provider runs, without checking it for null.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.SettingsFragment;

import dagger.Provides;

@dagger.Module
public class SettingsFragmentModule {

    private SettingsFragment mSettingsFragment;

    public SettingsFragmentModule(SettingsFragment settingsFragment) {
        mSettingsFragment = settingsFragment;
    }

    @Provides
    SettingsFragment provideSettingsFragment() {
        return mSettingsFragment;
    }
}
