package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.WizardEventActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.WizardEventActivity;

import dagger.Component;

/**
 * Building this component requires an AppComponent instance, so injection draws on its exposed
 * bindings as well as those from WizardEventActivityModule.
 */
@Component(dependencies = AppComponent.class, modules = {WizardEventActivityModule.class})

/**
 * <p>
 * WizardEventActivityComponent Interface
 * </p>
 * <p>
 * The component is used to inject dependencies into a WizardEventActivity
 * </p>
 */
public interface WizardEventActivityComponent {

    /**
     * Injects dependencies into the WizardEventActivity
     *
     * @param activity activity that receives the dependencies
     * @return the injected WizardEventActivity
     */
    WizardEventActivity inject(WizardEventActivity activity);

}
