/*
 * Exposes ControllerAdapterModule as a Factory of ControllerAdapter. Each get delegates to
 * provideControllerAdapterModule, so every call returns the adapter the module was built with.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.adapters.ControllerAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ControllerAdapterModule_ProvideControllerAdapterModuleFactory
    implements Factory<ControllerAdapter> {
  private final ControllerAdapterModule module;

  public ControllerAdapterModule_ProvideControllerAdapterModuleFactory(
      ControllerAdapterModule module) {
    this.module = module;
  }

  @Override
  public ControllerAdapter get() {
    // A null adapter in the module surfaces here as a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideControllerAdapterModule(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ControllerAdapter> create(ControllerAdapterModule module) {
    return new ControllerAdapterModule_ProvideControllerAdapterModuleFactory(module);
  }

  /**
   * Performs the same delegation as get, but without the null check.
   */
  public static ControllerAdapter proxyProvideControllerAdapterModule(
      ControllerAdapterModule instance) {
    return instance.provideControllerAdapterModule();
  }
}
