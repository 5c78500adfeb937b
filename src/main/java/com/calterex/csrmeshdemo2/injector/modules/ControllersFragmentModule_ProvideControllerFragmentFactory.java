/*
 * Presents ControllersFragmentModule as a Factory of ControllersFragment. Every get calls
 * provideControllerFragment again and so returns the single fragment stored in the module.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.ControllersFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ControllersFragmentModule_ProvideControllerFragmentFactory
    implements Factory<ControllersFragment> {
  private final ControllersFragmentModule module;

  public ControllersFragmentModule_ProvideControllerFragmentFactory(
      ControllersFragmentModule module) {
    this.module = module;
  }

  @Override
  public ControllersFragment get() {
    // If the module was built with null, get throws a NullPointerException with this message
    // instead of returning null.
    return Preconditions.checkNotNull(
        module.provideControllerFragment(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ControllersFragment> create(ControllersFragmentModule module) {
    return new ControllersFragmentModule_ProvideControllerFragmentFactory(module);
  }

  /**
   * Returns the module's fragment directly and skips the null check.
   */
  public static ControllersFragment proxyProvideControllerFragment(
      ControllersFragmentModule instance) {
    return instance.provideControllerFragment();
  }
}
