package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.TemperatureControlFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.TemperatureControlFragment;

import dagger.Component;

/**
 * An AppComponent must be supplied at build time; bindings come from it and
 * TemperatureControlFragmentModule.
 */
@Component(dependencies = AppComponent.class, modules = {TemperatureControlFragmentModule.class})
public interface TemperatureControlFragmentComponent {
    /**
     * Injects dependencies into the TemperatureControlFragment
     *
     * @param fragment TemperatureControlFragment that receives the dependencies
     * @return the injected TemperatureControlFragment
     */
    TemperatureControlFragment inject(TemperatureControlFragment fragment);

}
