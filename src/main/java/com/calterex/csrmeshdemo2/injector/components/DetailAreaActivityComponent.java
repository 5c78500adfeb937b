/*
 * Dagger graph for DetailAreaActivity, pairing DetailAreaActivityModule with the objects
 * AppComponent's getters provide.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DetailAreaActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailAreaActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = DetailAreaActivityModule.class)
public interface DetailAreaActivityComponent {
    /**
     * Injects the activity's members and returns it.
     */
    DetailAreaActivity inject(DetailAreaActivity detailAreaActivity);
}
