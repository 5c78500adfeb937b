/*
 * Dagger graph for MainActivity, using MainActivityModule and the AppComponent dependency.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.MainActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.MainActivity;

import dagger.Component;

/**
 * MainActivity component
 */
@Component(dependencies = AppComponent.class,modules = MainActivityModule.class)
public interface MainActivityComponent {
    /**
     * Injects the activity's members and returns the same activity.
     */
    MainActivity inject(MainActivity mainActivity);

}
