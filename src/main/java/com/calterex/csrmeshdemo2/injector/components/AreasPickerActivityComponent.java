/*
 * Dagger graph for AreasPickerActivity; an AppComponent instance has to be given before it can be
 * built.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.AreasPickerActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.AreasPickerActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = AreasPickerActivityModule.class)
public interface AreasPickerActivityComponent {
    /**
     * Returns the activity after injecting it.
     */
    AreasPickerActivity inject(AreasPickerActivity areasPickerActivity);
}
