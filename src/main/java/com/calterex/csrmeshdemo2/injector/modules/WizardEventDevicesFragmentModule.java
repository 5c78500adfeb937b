/*
 * Dagger module holding the WizardEventDevicesFragment handed to its constructor and returning
 * that same reference from provideEventsPageFragment each time; a null argument is kept without
 * complaint.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.WizardEventDevicesFragment;

import dagger.Provides;

@dagger.Module
public class WizardEventDevicesFragmentModule {
    private WizardEventDevicesFragment mWizardEventDevicesFragment;

    public WizardEventDevicesFragmentModule(WizardEventDevicesFragment eventsPageFragment) {
        this.mWizardEventDevicesFragment = eventsPageFragment;
    }

    @Provides
    WizardEventDevicesFragment provideEventsPageFragment() {
        return mWizardEventDevicesFragment;
    }
}
