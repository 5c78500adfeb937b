package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.NewDeviceActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.NewDeviceActivity;

import dagger.Component;

/**
 * Building this component requires an AppComponent instance, so injection draws on its exposed
 * bindings as well as NewDeviceActivityModule.
 */
@Component(dependencies = AppComponent.class, modules = {NewDeviceActivityModule.class})

/**
 * <p>
 * NewDeviceActivityComponent Interface
 * </p>
 * <p>
 * The component is used to inject dependencies into a NewDeviceActivity
 * </p>
 */
public interface NewDeviceActivityComponent {

    /**
     * Injects dependencies into the NewDeviceActivity
     *
     * @param activity activity that receives the dependencies
     * @return the injected NewDeviceActivity
     */
    NewDeviceActivity inject(NewDeviceActivity activity);

}
