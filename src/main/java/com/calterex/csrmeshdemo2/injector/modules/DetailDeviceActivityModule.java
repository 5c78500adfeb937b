package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.DetailDeviceActivity;

import dagger.Provides;

@dagger.Module

/**
 * <p>
 * DetailDeviceActivityModule class
 * </p>
 * <p>
 * The class is used for providing a DetailDeviceActivity
 * </p>
 */
public class DetailDeviceActivityModule {

    /**
     * Set once in the constructor; every request for DetailDeviceActivity receives this same
     * instance.
     */
    private DetailDeviceActivity mDetailDeviceActivity;

    /**
     * Constructor to set the detailDeviceActivity
     * @param detailDeviceActivity  detailDeviceActivity that should be provided
     */
    public DetailDeviceActivityModule(final DetailDeviceActivity detailDeviceActivity) {
        mDetailDeviceActivity = detailDeviceActivity;
    }

    /**
     * Provides the DetailDeviceActivity
     * @return detailDeviceAcitivity Activity
     */
    @Provides
    DetailDeviceActivity provideDetailDeviceActivity() {
        // A null passed to the constructor is returned unchanged and only fails in the factory's
        // null check.
        return mDetailDeviceActivity;
    }
}
