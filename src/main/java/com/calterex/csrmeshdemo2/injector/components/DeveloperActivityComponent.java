/*
 * Dagger graph for DeveloperActivity, combining DeveloperActivityModule with the AppComponent
 * dependency.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DeveloperActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.DeveloperActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = DeveloperActivityModule.class)
public interface DeveloperActivityComponent {
    /**
     * Injects the activity's members and returns the same activity.
     */
    DeveloperActivity inject(DeveloperActivity developerActivity);
}
