package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.PreferenceActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.PreferenceActivity;

import dagger.Component;

/**
 * Building this component requires an AppComponent instance, so injection draws on its exposed
 * bindings as well as PreferenceActivityModule.
 */
@Component(dependencies = AppComponent.class, modules = {PreferenceActivityModule.class})

/**
 * <p>
 * PreferenceActivityComponent Interface
 * </p>
 * <p>
 * The component is used to inject dependencies into a PreferenceActivity
 * </p>
 */
public interface PreferenceActivityComponent {

    /**
     * Injects dependencies into the PreferenceActivity
     *
     * @param activity Activity that receives the dependencies
     * @return the injected PreferenceActivity
     */
    PreferenceActivity inject(PreferenceActivity activity);

}
