package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.ShareDBDialogModule;
import com.calterex.csrmeshdemo2.ui.activities.ShareDBDialog;

import dagger.Component;

/**
 * Building this component requires an AppComponent instance; injection draws on its exposed
 * bindings as well as ShareDBDialogModule.
 */
@Component(dependencies = AppComponent.class, modules = {ShareDBDialogModule.class})

/**
 * <p>
 * ShareDBDialogComponent Interface
 * </p>
 * <p>
 * The component is used to inject dependencies into a ShareDBDialog
 * </p>
 */
public interface ShareDBDialogComponent {
    /**
     * Injects dependencies into the ShareDBDialog
     *
     * @param dialog ShareDBDialog that receives the dependencies
     * @return the injected ShareDBDialog
     */
    ShareDBDialog inject(ShareDBDialog dialog);
}
