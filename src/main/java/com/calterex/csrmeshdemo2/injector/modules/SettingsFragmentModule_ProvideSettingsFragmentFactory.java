/*
 * Lets a Dagger component obtain the SettingsFragment through the Factory interface. create()
 * wraps the module, and get() delegates to provideSettingsFragment on every call.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.SettingsFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SettingsFragmentModule_ProvideSettingsFragmentFactory implements Factory<SettingsFragment> {
  private final SettingsFragmentModule module;

  public SettingsFragmentModule_ProvideSettingsFragmentFactory(SettingsFragmentModule module) {
    this.module = module;
  }

  @Override 
  public SettingsFragment get() {
    // Throws NullPointerException with this message when the module holds null, while
    // proxyProvideSettingsFragment returns the value unchecked.
    return Preconditions.checkNotNull(module.provideSettingsFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SettingsFragment> create(SettingsFragmentModule module) {
    return new SettingsFragmentModule_ProvideSettingsFragmentFactory(module);
  }

  /** Proxies {@link SettingsFragmentModule#provideSettingsFragment()}. */
  public static SettingsFragment proxyProvideSettingsFragment(SettingsFragmentModule instance) {
    return instance.provideSettingsFragment();
  }
}
