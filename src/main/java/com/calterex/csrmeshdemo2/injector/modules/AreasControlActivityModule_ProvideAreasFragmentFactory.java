/*
 * Wraps an AreasControlActivityModule so its provideAreasFragment method can act as a Factory of
 * AreasControlActivity. What comes back is the activity the module holds.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.AreasControlActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AreasControlActivityModule_ProvideAreasFragmentFactory
    implements Factory<AreasControlActivity> {
  private final AreasControlActivityModule module;

  public AreasControlActivityModule_ProvideAreasFragmentFactory(AreasControlActivityModule module) {
    this.module = module;
  }

  @Override
  public AreasControlActivity get() {
    // If the module was built with a null activity, get throws a NullPointerException here rather
    // than passing null on.
    return Preconditions.checkNotNull(
        module.provideAreasFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AreasControlActivity> create(AreasControlActivityModule module) {
    return new AreasControlActivityModule_ProvideAreasFragmentFactory(module);
  }

  /**
   * Bypasses the null check and returns whatever the module holds.
   */
  public static AreasControlActivity proxyProvideAreasFragment(AreasControlActivityModule instance) {
    return instance.provideAreasFragment();
  }
}
