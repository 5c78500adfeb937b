/*
 * Dagger graph for EditEventActivity, drawing on EditEventActivityModule and AppComponent.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.EditEventActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.EditEventActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = EditEventActivityModule.class)
public interface EditEventActivityComponent {
    /**
     * Injects the given activity's members and returns that activity.
     */
    EditEventActivity inject(EditEventActivity editEventActivity);
}
