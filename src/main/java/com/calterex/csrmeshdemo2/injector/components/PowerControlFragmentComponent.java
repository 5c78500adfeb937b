package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.PowerControlFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.PowerControlFragment;

import dagger.Component;

/**
 * An AppComponent must be supplied at build time; bindings come from it and
 * PowerControlFragmentModule.
 */
@Component(dependencies = AppComponent.class, modules = {PowerControlFragmentModule.class})
public interface PowerControlFragmentComponent {

    /**
     * Injects dependencies into the PowerControlFragment
     *
     * @param fragment PowerControlFragment that receives the dependencies
     * @return the injected PowerControlFragment
     */
    PowerControlFragment inject(PowerControlFragment fragment);
}
