/*
 * Makes DetailAreaActivityModule usable as a Factory of DetailAreaActivity. Each get calls
 * provideDetailDeviceActivity, so every call returns the activity instance the module holds.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.DetailAreaActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DetailAreaActivityModule_ProvideDetailDeviceActivityFactory
    implements Factory<DetailAreaActivity> {
  private final DetailAreaActivityModule module;

  public DetailAreaActivityModule_ProvideDetailDeviceActivityFactory(
      DetailAreaActivityModule module) {
    this.module = module;
  }

  @Override
  public DetailAreaActivity get() {
    // A null activity in the module causes a NullPointerException here, so a missing activity is
    // caught at lookup time.
    return Preconditions.checkNotNull(
        module.provideDetailDeviceActivity(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DetailAreaActivity> create(DetailAreaActivityModule module) {
    return new DetailAreaActivityModule_ProvideDetailDeviceActivityFactory(module);
  }

  /**
   * Calls the module directly and returns its value without checking for null.
   */
  public static DetailAreaActivity proxyProvideDetailDeviceActivity(
      DetailAreaActivityModule instance) {
    return instance.provideDetailDeviceActivity();
  }
}
