/*
 * Dagger graph for DetailControllerActivity; building it takes an AppComponent, whose getters it
 * can draw on alongside DetailControllerActivityModule.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DetailControllerActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailControllerActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = DetailControllerActivityModule.class)
public interface DetailControllerActivityComponent {
    /**
     * Returns the same activity after injection.
     */
    DetailControllerActivity inject(DetailControllerActivity detailControllerActivity);
}
