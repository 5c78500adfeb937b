/*
 * Exposes PowerControlFragmentModule's provider method as a Dagger Factory, so a component calls
 * get() whenever it needs the PowerControlFragment. The module is held for the factory's lifetime
 * and consulted on each call.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.PowerControlFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PowerControlFragmentModule_ProvidePowerControlFragmentFactory implements Factory<PowerControlFragment> {
  private final PowerControlFragmentModule module;

  public PowerControlFragmentModule_ProvidePowerControlFragmentFactory(PowerControlFragmentModule module) {
    this.module = module;
  }

  @Override 
  public PowerControlFragment get() {
    // Fails with NullPointerException if the module was built with a null fragment, since the
    // provider is not marked nullable.
    return Preconditions.checkNotNull(module.providePowerControlFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PowerControlFragment> create(PowerControlFragmentModule module) {
    return new PowerControlFragmentModule_ProvidePowerControlFragmentFactory(module);
  }

  /** Proxies {@link PowerControlFragmentModule#providePowerControlFragment()}. */
  public static PowerControlFragment proxyProvidePowerControlFragment(PowerControlFragmentModule instance) {
    return instance.providePowerControlFragment();
  }
}
