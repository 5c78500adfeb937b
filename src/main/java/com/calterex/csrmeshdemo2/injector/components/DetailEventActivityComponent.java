/*
 * Dagger graph for DetailEventActivity, reading objects from AppComponent's getters and from
 * DetailEventActivityModule.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DetailEventActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailEventActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = DetailEventActivityModule.class)
public interface DetailEventActivityComponent {
    /**
     * Injects the given activity and returns it.
     */
    DetailEventActivity inject(DetailEventActivity detailEventActivity);
}
