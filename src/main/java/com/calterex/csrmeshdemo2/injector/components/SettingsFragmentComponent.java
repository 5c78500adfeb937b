package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.SettingsFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.SettingsFragment;

import dagger.Component;

/**
 * Building this component requires an AppComponent instance, so injection draws on its exposed
 * bindings as well as SettingsFragmentModule.
 */
@Component(dependencies = AppComponent.class, modules = {SettingsFragmentModule.class})

/**
 * <p>
 * SettingsFragmentComponent Interface
 * </p>
 * <p>
 * The component is used to inject dependencies into a SettingsFragment
 * </p>
 */
public interface SettingsFragmentComponent {

    /**
     * Injects dependencies into the SettingsFragment
     *
     * @param fragment SettingsFragment that receives the dependencies
     * @return the injected SettingsFragment
     */
    SettingsFragment inject(SettingsFragment fragment);
}
