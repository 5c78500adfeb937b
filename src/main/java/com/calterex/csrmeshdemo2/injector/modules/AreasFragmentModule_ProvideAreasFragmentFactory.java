/*
 * Adapts AreasFragmentModule into a Factory of AreasFragment. Each get asks the module again, so
 * every call returns the one fragment the module was built with.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.AreasFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AreasFragmentModule_ProvideAreasFragmentFactory implements Factory<AreasFragment> {
  private final AreasFragmentModule module;

  public AreasFragmentModule_ProvideAreasFragmentFactory(AreasFragmentModule module) {
    this.module = module;
  }

  @Override
  public AreasFragment get() {
    // A module holding null makes get throw a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideAreasFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AreasFragment> create(AreasFragmentModule module) {
    return new AreasFragmentModule_ProvideAreasFragmentFactory(module);
  }

  /**
   * Returns the module's fragment without the null check that get applies.
   */
  public static AreasFragment proxyProvideAreasFragment(AreasFragmentModule instance) {
    return instance.provideAreasFragment();
  }
}
