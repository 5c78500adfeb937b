/*
 * Dagger module keeping the RemoteControlActivity given to its constructor and returning it from
 * provideDeviceControlActivity. Every call yields the same stored reference, and null is not
 * checked.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.galnorex.mesh.ui.activitys.RemoteControlActivity;

import dagger.Provides;

@dagger.Module
public class RemoteControlActivityModule {

    private RemoteControlActivity mRemoteControlActivity;

    public RemoteControlActivityModule(RemoteControlActivity deviceControlActivity) {
        this.mRemoteControlActivity = deviceControlActivity;
    }

    @Provides
    RemoteControlActivity provideDeviceControlActivity() {
        return mRemoteControlActivity;
    }
}
