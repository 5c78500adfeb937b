package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.WizardEventDevicesFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.WizardEventDevicesFragment;

import dagger.Component;

/**
 * Building this component requires an AppComponent instance, so injection into the fragment draws
 * on its exposed bindings as well as WizardEventDevicesFragmentModule.
 */
@Component(dependencies = AppComponent.class, modules = {WizardEventDevicesFragmentModule.class})

/**
 * <p>
 * WizardEventDevicesFragmentComponent Interface
 * </p>
 * <p>
 * The component is used to inject dependencies into a WizardEventDevicesFragment
 * </p>
 */
public interface WizardEventDevicesFragmentComponent {
    /**
     * Injects dependencies into the WizardEventDevicesFragment
     *
     * @param fragment WizardEventDevicesFragment that receives the dependencies
     * @return the injected WizardEventDevicesFragment
     */
    WizardEventDevicesFragment inject(WizardEventDevicesFragment fragment);
}
