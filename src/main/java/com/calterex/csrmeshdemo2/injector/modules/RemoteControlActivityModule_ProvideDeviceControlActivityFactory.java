/*
 * Bridges RemoteControlActivityModule to Dagger's Factory type so a component can request the
 * RemoteControlActivity through get(). The factory stores only the module and delegates each
 * request to provideDeviceControlActivity, caching nothing.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.galnorex.mesh.ui.activitys.RemoteControlActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RemoteControlActivityModule_ProvideDeviceControlActivityFactory implements Factory<RemoteControlActivity> {
  private final RemoteControlActivityModule module;

  public RemoteControlActivityModule_ProvideDeviceControlActivityFactory(RemoteControlActivityModule module) {
    this.module = module;
  }

  @Override 
  public RemoteControlActivity get() {
    // Converts a null result into a NullPointerException with this message; the static proxy at
    // the end skips the check.
    return Preconditions.checkNotNull(module.provideDeviceControlActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RemoteControlActivity> create(RemoteControlActivityModule module) {
    return new RemoteControlActivityModule_ProvideDeviceControlActivityFactory(module);
  }

  /** Proxies {@link RemoteControlActivityModule#provideDeviceControlActivity()}. */
  public static RemoteControlActivity proxyProvideDeviceControlActivity(RemoteControlActivityModule instance) {
    return instance.provideDeviceControlActivity();
  }
}
