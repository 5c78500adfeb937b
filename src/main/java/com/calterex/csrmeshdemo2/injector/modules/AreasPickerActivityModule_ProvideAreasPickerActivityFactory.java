/*
 * Turns AreasPickerActivityModule into a Factory of AreasPickerActivity. It calls
 * provideAreasPickerActivity anew on every get, so each call yields the activity stored in the
 * module.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.AreasPickerActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AreasPickerActivityModule_ProvideAreasPickerActivityFactory
    implements Factory<AreasPickerActivity> {
  private final AreasPickerActivityModule module;

  public AreasPickerActivityModule_ProvideAreasPickerActivityFactory(
      AreasPickerActivityModule module) {
    this.module = module;
  }

  @Override
  public AreasPickerActivity get() {
    // Throws a NullPointerException when the module holds no activity, so injection fails at
    // lookup time rather than later on use.
    return Preconditions.checkNotNull(
        module.provideAreasPickerActivity(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AreasPickerActivity> create(AreasPickerActivityModule module) {
    return new AreasPickerActivityModule_ProvideAreasPickerActivityFactory(module);
  }

  /**
   * Calls the module directly, with no null check.
   */
  public static AreasPickerActivity proxyProvideAreasPickerActivity(
      AreasPickerActivityModule instance) {
    return instance.provideAreasPickerActivity();
  }
}
