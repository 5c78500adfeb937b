/*
 * Lets DetailEventActivityModule act as a Factory of DetailEventActivity. Each get calls
 * provideEventActivity and returns the activity stored in the module.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.DetailEventActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DetailEventActivityModule_ProvideEventActivityFactory
    implements Factory<DetailEventActivity> {
  private final DetailEventActivityModule module;

  public DetailEventActivityModule_ProvideEventActivityFactory(
      DetailEventActivityModule module) {
    this.module = module;
  }

  @Override
  public DetailEventActivity get() {
    // A null activity from the module ends in a NullPointerException here rather than reaching the
    // injected class.
    return Preconditions.checkNotNull(
        module.provideEventActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DetailEventActivity> create(DetailEventActivityModule module) {
    return new DetailEventActivityModule_ProvideEventActivityFactory(module);
  }

  /**
   * Calls provideEventActivity directly and skips the null check that get performs.
   */
  public static DetailEventActivity proxyProvideEventActivity(
      DetailEventActivityModule instance) {
    return instance.provideEventActivity();
  }
}
