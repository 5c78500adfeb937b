/*
 * Dagger graph for EditEventSettingsActivity; building it needs an AppComponent, and it also
 * installs EditEventSettingsActivityModule.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.EditEventSettingsActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.EditEventSettingsActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = EditEventSettingsActivityModule.class)
public interface EditEventSettingsActivityComponent {
    /**
     * Injects the settings activity's members and returns the same instance.
     */
    EditEventSettingsActivity inject(EditEventSettingsActivity editEventSettingsActivity);
}
