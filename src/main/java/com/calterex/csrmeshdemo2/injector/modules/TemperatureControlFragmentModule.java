/*
 * Dagger module capturing one TemperatureControlFragment at construction and returning that same
 * reference from its provider on each call. A null argument is stored and only caught when the
 * factory checks the result.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.TemperatureControlFragment;

import dagger.Provides;

@dagger.Module
public class TemperatureControlFragmentModule {
    private TemperatureControlFragment mTemperatureControlFragment;

    public TemperatureControlFragmentModule(TemperatureControlFragment temperatureControlFragment) {
        this.mTemperatureControlFragment = temperatureControlFragment;
    }

    @Provides
    TemperatureControlFragment provideTemperatureControlFragment() {
        return mTemperatureControlFragment;
    }
}
