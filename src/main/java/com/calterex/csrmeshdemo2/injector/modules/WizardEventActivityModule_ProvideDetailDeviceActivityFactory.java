/*
 * Exposes WizardEventActivityModule's provideDetailDeviceActivity as a Dagger Factory for
 * WizardEventActivity. create() binds the module, and each get() asks it again for the activity.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.WizardEventActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WizardEventActivityModule_ProvideDetailDeviceActivityFactory implements Factory<WizardEventActivity> {
  private final WizardEventActivityModule module;

  public WizardEventActivityModule_ProvideDetailDeviceActivityFactory(WizardEventActivityModule module) {
    this.module = module;
  }

  @Override 
  public WizardEventActivity get() {
    // If the module was built with null, this throws NullPointerException with the message shown;
    // proxyProvideDetailDeviceActivity returns the module's value without checking.
    return Preconditions.checkNotNull(module.provideDetailDeviceActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WizardEventActivity> create(WizardEventActivityModule module) {
    return new WizardEventActivityModule_ProvideDetailDeviceActivityFactory(module);
  }

  /** Proxies {@link WizardEventActivityModule#provideDetailDeviceActivity()}. */
  public static WizardEventActivity proxyProvideDetailDeviceActivity(WizardEventActivityModule instance) {
    return instance.provideDetailDeviceActivity();
  }
}
