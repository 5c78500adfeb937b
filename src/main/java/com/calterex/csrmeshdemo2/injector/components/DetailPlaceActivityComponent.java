/*
 * Dagger graph for DetailPlaceActivity, depending on AppComponent and using
 * DetailPlaceActivityModule.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DetailPlaceActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailPlaceActivity;

import dagger.Component;

/**
 * Dagger component
 */
@Component(dependencies = AppComponent.class,modules = DetailPlaceActivityModule.class)
public interface DetailPlaceActivityComponent {
    /**
     * Fills the activity's injectable members and returns that same activity.
     */
    DetailPlaceActivity inject(DetailPlaceActivity detailPlaceActivity);
}
