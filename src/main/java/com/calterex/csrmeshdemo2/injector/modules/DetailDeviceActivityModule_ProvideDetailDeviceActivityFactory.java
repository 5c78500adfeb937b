/*
 * Serves DetailDeviceActivityModule as a Factory of DetailDeviceActivity. Each get calls
 * provideDetailDeviceActivity again, so every call yields the one activity the module was
 * constructed with.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.DetailDeviceActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DetailDeviceActivityModule_ProvideDetailDeviceActivityFactory
    implements Factory<DetailDeviceActivity> {
  private final DetailDeviceActivityModule module;

  public DetailDeviceActivityModule_ProvideDetailDeviceActivityFactory(
      DetailDeviceActivityModule module) {
    this.module = module;
  }

  @Override
  public DetailDeviceActivity get() {
    // When the module was built with a null activity, this check throws a NullPointerException
    // carrying the message below.
    return Preconditions.checkNotNull(
        module.provideDetailDeviceActivity(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DetailDeviceActivity> create(DetailDeviceActivityModule module) {
    return new DetailDeviceActivityModule_ProvideDetailDeviceActivityFactory(module);
  }

  /**
   * Returns the module's activity directly, with no null check applied.
   */
  public static DetailDeviceActivity proxyProvideDetailDeviceActivity(
      DetailDeviceActivityModule instance) {
    return instance.provideDetailDeviceActivity();
  }
}
