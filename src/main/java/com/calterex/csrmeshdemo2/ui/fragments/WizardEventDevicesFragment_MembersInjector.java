/*
 * Dagger member injector that writes a DBManager from its provider into a
 * WizardEventDevicesFragment's mDbManager field.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import com.calterex.csrmeshdemo2.data.database.DBManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WizardEventDevicesFragment_MembersInjector
        implements MembersInjector<WizardEventDevicesFragment> {
    private final Provider<DBManager> mDbManagerProvider;

    public WizardEventDevicesFragment_MembersInjector(Provider<DBManager> mDbManagerProvider) {
        this.mDbManagerProvider = mDbManagerProvider;
    }

    public static MembersInjector<WizardEventDevicesFragment> create(Provider<DBManager> mDbManagerProvider) {
        return new WizardEventDevicesFragment_MembersInjector(mDbManagerProvider);
    }

    @Override
    public void injectMembers(WizardEventDevicesFragment instance) {
        // The provider is asked on every injection, so whether fragments share one DBManager
        // depends on how it is bound.
        injectMDbManager(instance, mDbManagerProvider.get());
    }

    /**
     * Writes the field directly, which works because this class sits in the fragment's package.
     */
    public static void injectMDbManager(
            WizardEventDevicesFragment instance, DBManager mDbManager) {
        instance.mDbManager = mDbManager;
    }
}
