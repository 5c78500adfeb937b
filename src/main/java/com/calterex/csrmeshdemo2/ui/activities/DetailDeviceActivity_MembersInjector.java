/*
 * Fills a DetailDeviceActivity's device manager and database manager fields from two providers.
 * The constructor, or create, stores the providers. injectMembers then takes one value from each
 * provider, device manager first, and passes it to the matching static setter, which assigns the
 * field directly.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DetailDeviceActivity_MembersInjector implements MembersInjector<DetailDeviceActivity> {
    private final Provider<DeviceManager> mDeviceManagerProvider;

    private final Provider<DBManager> mDbManagerProvider;

    public DetailDeviceActivity_MembersInjector(Provider<DeviceManager> mDeviceManagerProvider, Provider<DBManager> mDbManagerProvider) {
        this.mDeviceManagerProvider = mDeviceManagerProvider;
        this.mDbManagerProvider = mDbManagerProvider;
    }

    public static MembersInjector<DetailDeviceActivity> create(Provider<DeviceManager> mDeviceManagerProvider, Provider<DBManager> mDbManagerProvider) {
        return new DetailDeviceActivity_MembersInjector(mDeviceManagerProvider, mDbManagerProvider);
    }

    @Override
    public void injectMembers(DetailDeviceActivity instance) {
        // Each injectMembers call asks both providers again. Whether the activity gets a shared or
        // a fresh instance depends on how each provider is bound.
        injectMDeviceManager(instance, mDeviceManagerProvider.get());
        injectMDbManager(instance, mDbManagerProvider.get());
    }

    /**
     * The static setters write straight into the activity's package-visible fields. They can also
     * be called with values that did not come from a provider.
     */
    public static void injectMDeviceManager(DetailDeviceActivity instance, DeviceManager mDeviceManager) {
        instance.mDeviceManager = mDeviceManager;
    }

    public static void injectMDbManager(DetailDeviceActivity instance, DBManager mDbManager) {
        instance.mDbManager = mDbManager;
    }
}
