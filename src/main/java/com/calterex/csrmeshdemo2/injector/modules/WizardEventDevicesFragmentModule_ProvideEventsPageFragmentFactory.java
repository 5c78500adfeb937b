/*
 * Makes WizardEventDevicesFragmentModule usable as a Dagger Factory so a component can obtain the
 * WizardEventDevicesFragment via get(). Only the module is stored, and each request is delegated
 * to provideEventsPageFragment with no caching.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.WizardEventDevicesFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WizardEventDevicesFragmentModule_ProvideEventsPageFragmentFactory implements Factory<WizardEventDevicesFragment> {
  private final WizardEventDevicesFragmentModule module;

  public WizardEventDevicesFragmentModule_ProvideEventsPageFragmentFactory(WizardEventDevicesFragmentModule module) {
    this.module = module;
  }

  @Override 
  public WizardEventDevicesFragment get() {
    // A null from the module raises NullPointerException with this message, so a module built with
    // null fails at the first lookup; the static proxy skips this guard.
    return Preconditions.checkNotNull(module.provideEventsPageFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WizardEventDevicesFragment> create(WizardEventDevicesFragmentModule module) {
    return new WizardEventDevicesFragmentModule_ProvideEventsPageFragmentFactory(module);
  }

  /** Proxies {@link WizardEventDevicesFragmentModule#provideEventsPageFragment()}. */
  public static WizardEventDevicesFragment proxyProvideEventsPageFragment(WizardEventDevicesFragmentModule instance) {
    return instance.provideEventsPageFragment();
  }
}
