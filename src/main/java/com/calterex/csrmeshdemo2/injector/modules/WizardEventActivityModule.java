/*
 * Dagger module storing the WizardEventActivity passed in and returning it from
 * provideDetailDeviceActivity. Each call yields that one reference, and null goes unchecked here.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.WizardEventActivity;

import dagger.Provides;

@dagger.Module
public class WizardEventActivityModule {

    private WizardEventActivity mWizardEventActivity;

    public WizardEventActivityModule(WizardEventActivity wizardEventActivity) {
        this.mWizardEventActivity = wizardEventActivity;
    }

    @Provides
    WizardEventActivity provideDetailDeviceActivity() {
        return mWizardEventActivity;
    }
}
