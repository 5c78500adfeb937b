/*
 * Dagger graph for JoiningPlaceActivity, built on JoiningPlaceActivityModule and AppComponent.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.JoiningPlaceActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.JoiningPlaceActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = JoiningPlaceActivityModule.class)
public interface JoiningPlaceActivityComponent {
    /**
     * Injects the activity's members and returns the same activity afterward.
     */
    JoiningPlaceActivity inject(JoiningPlaceActivity joiningPlaceActivity);
}
