/*
 * Adapts DetailControllerActivityModule into a Factory of DetailControllerActivity. Every get
 * delegates to provideDetailControllerActivity, so repeated calls return the same activity stored
 * in the module rather than new objects.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.DetailControllerActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DetailControllerActivityModule_ProvideDetailControllerActivityFactory
    implements Factory<DetailControllerActivity> {
  private final DetailControllerActivityModule module;

  public DetailControllerActivityModule_ProvideDetailControllerActivityFactory(
      DetailControllerActivityModule module) {
    this.module = module;
  }

  @Override
  public DetailControllerActivity get() {
    // Throws a NullPointerException with this message when the module returns null, so injected
    // classes never receive a null activity through get.
    return Preconditions.checkNotNull(
        module.provideDetailControllerActivity(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DetailControllerActivity> create(DetailControllerActivityModule module) {
    return new DetailControllerActivityModule_ProvideDetailControllerActivityFactory(module);
  }

  /**
   * Same delegation as get, but the module's value is returned without the null check.
   */
  public static DetailControllerActivity proxyProvideDetailControllerActivity(
      DetailControllerActivityModule instance) {
    return instance.provideDetailControllerActivity();
  }
}
