/*
 * Wraps NewDeviceActivityModule as a Dagger Factory so a component can obtain the
 * NewDeviceActivity on request. Each get() asks the module again, and nothing is cached here.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.NewDeviceActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NewDeviceActivityModule_ProvideNewDeviceActivityFactory implements Factory<NewDeviceActivity> {
  private final NewDeviceActivityModule module;

  public NewDeviceActivityModule_ProvideNewDeviceActivityFactory(NewDeviceActivityModule module) {
    this.module = module;
  }

  @Override 
  public NewDeviceActivity get() {
    // A null from the module becomes a NullPointerException carrying this message. The static
    // proxy below returns the module's value without this check.
    return Preconditions.checkNotNull(module.provideNewDeviceActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NewDeviceActivity> create(NewDeviceActivityModule module) {
    return new NewDeviceActivityModule_ProvideNewDeviceActivityFactory(module);
  }

  /** Proxies {@link NewDeviceActivityModule#provideNewDeviceActivity()}. */
  public static NewDeviceActivity proxyProvideNewDeviceActivity(NewDeviceActivityModule instance) {
    return instance.provideNewDeviceActivity();
  }
}
