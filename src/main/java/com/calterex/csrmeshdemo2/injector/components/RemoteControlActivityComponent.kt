/*
 * Dagger component for the remote control screen, with activity scope, combining
 * RemoteControlActivityModule with bindings that AppComponent exposes; inject fills the activity's
 * injected members and returns that same instance.
 */
package com.calterex.csrmeshdemo2.injector.components

import com.calterex.csrmeshdemo2.injector.ActivityScope
import com.calterex.csrmeshdemo2.injector.modules.RemoteControlActivityModule
import com.galnorex.mesh.ui.activitys.RemoteControlActivity

import dagger.Component

@ActivityScope
@Component(
    modules = arrayOf(RemoteControlActivityModule::class),
    dependencies = arrayOf(
        AppComponent::class
    )
)
interface RemoteControlActivityComponent {
    fun inject(remoteControlActivity: RemoteControlActivity):RemoteControlActivity
}
