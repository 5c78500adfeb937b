/*
 * Dagger module that hands out the PowerControlFragment given to its constructor, returning that
 * same reference on every call; a null argument is not rejected here.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.PowerControlFragment;

import dagger.Provides;

@dagger.Module
public class PowerControlFragmentModule {
    private PowerControlFragment mPowerControlFragment;

    public PowerControlFragmentModule(PowerControlFragment powerControlFragment) {
        this.mPowerControlFragment = powerControlFragment;
    }

    @Provides
    PowerControlFragment providePowerControlFragment() {
        return mPowerControlFragment;
    }
}
