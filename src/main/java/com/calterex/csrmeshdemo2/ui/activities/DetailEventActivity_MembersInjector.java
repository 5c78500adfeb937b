/*
 * Fills DetailEventActivity's deviceManager and dbManager fields from two providers, which the
 * constructor or create stores. injectMembers takes one value from each provider, device manager
 * first, and hands it to the matching static setter. The setter assigns the activity field
 * directly.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DetailEventActivity_MembersInjector implements MembersInjector<DetailEventActivity> {
    private final Provider<DeviceManager> deviceManagerProvider;

    private final Provider<DBManager> dbManagerProvider;

    public DetailEventActivity_MembersInjector(Provider<DeviceManager> deviceManagerProvider, Provider<DBManager> dbManagerProvider) {
        this.deviceManagerProvider = deviceManagerProvider;
        this.dbManagerProvider = dbManagerProvider;
    }

    public static MembersInjector<DetailEventActivity> create(Provider<DeviceManager> deviceManagerProvider, Provider<DBManager> dbManagerProvider) {
        return new DetailEventActivity_MembersInjector(deviceManagerProvider, dbManagerProvider);
    }

    @Override
    public void injectMembers(DetailEventActivity instance) {
        // Both providers are asked again on each injectMembers call. The instance the activity
        // receives depends on how each provider is bound.
        injectDeviceManager(instance, deviceManagerProvider.get());
        injectDbManager(instance, dbManagerProvider.get());
    }

    /**
     * The static setters assign package-visible fields directly. They can also be used with values
     * that did not come from a provider.
     */
    public static void injectDeviceManager(DetailEventActivity instance, DeviceManager deviceManager) {
        instance.deviceManager = deviceManager;
    }

    public static void injectDbManager(DetailEventActivity instance, DBManager dbManager) {
        instance.dbManager = dbManager;
    }
}
