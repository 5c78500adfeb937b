/*
 * Dagger graph for NewControllerActivity, built from NewControllerActivityModule and the objects
 * exposed by AppComponent's getters.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.NewControllerActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.NewControllerActivity;

import dagger.Component;

/**
 * Modules specific for NewControllerActivity
 */
@Component(dependencies = AppComponent.class, modules = {NewControllerActivityModule.class})
public interface NewControllerActivityComponent {
    // Injects the activity's members and returns that activity.
    NewControllerActivity inject(NewControllerActivity newControllerActivity);
}
