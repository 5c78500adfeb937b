/*
 * Wraps TemperatureControlFragmentModule as a Dagger Factory so a component can pull the
 * TemperatureControlFragment through get(). The factory holds only the module reference and
 * delegates every request, so repeated calls return whatever the module holds.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.TemperatureControlFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TemperatureControlFragmentModule_ProvideTemperatureControlFragmentFactory implements Factory<TemperatureControlFragment> {
  private final TemperatureControlFragmentModule module;

  public TemperatureControlFragmentModule_ProvideTemperatureControlFragmentFactory(TemperatureControlFragmentModule module) {
    this.module = module;
  }

  @Override 
  public TemperatureControlFragment get() {
    // Null becomes a NullPointerException with this message because the provider is not annotated
    // as nullable; the static proxy below has no such guard.
    return Preconditions.checkNotNull(module.provideTemperatureControlFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TemperatureControlFragment> create(TemperatureControlFragmentModule module) {
    return new TemperatureControlFragmentModule_ProvideTemperatureControlFragmentFactory(module);
  }

  /** Proxies {@link TemperatureControlFragmentModule#provideTemperatureControlFragment()}. */
  public static TemperatureControlFragment proxyProvideTemperatureControlFragment(TemperatureControlFragmentModule instance) {
    return instance.provideTemperatureControlFragment();
  }
}
