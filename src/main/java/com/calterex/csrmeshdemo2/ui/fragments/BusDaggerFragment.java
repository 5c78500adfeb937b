package com.calterex.csrmeshdemo2.ui.fragments;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;

/**
 * Base for Fragments that use Dagger Injection and the Bus.
 */
public abstract class BusDaggerFragment extends DaggerFragment {

    /**
     * Whether this fragment is registered on the bus.
     */
    boolean mBusRegistered = false;

    @Override
    protected abstract void initializeInjector(AppComponent appComponent);

    /**
     * Register for bus.
     */
    protected void registerForBus() {
        // The flag turns repeated calls into no-ops, so each register on the bus is matched by
        // exactly one unregister.
        if (!mBusRegistered) {
            mBusRegistered = true;
            App.bus.register(this);
        }
    }

    /**
     * Unregister for bus.
     */
    protected void unregisterForBus() {
        if (mBusRegistered) {
            mBusRegistered = false;
            App.bus.unregister(this);
        }
    }

}
