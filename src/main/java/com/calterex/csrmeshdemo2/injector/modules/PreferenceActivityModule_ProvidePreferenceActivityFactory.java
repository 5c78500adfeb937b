/*
 * Turns PreferenceActivityModule's provider into a Dagger Factory: create() binds the module, and
 * each get() call fetches the activity from it afresh.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.PreferenceActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PreferenceActivityModule_ProvidePreferenceActivityFactory implements Factory<PreferenceActivity> {
  private final PreferenceActivityModule module;

  public PreferenceActivityModule_ProvidePreferenceActivityFactory(PreferenceActivityModule module) {
    this.module = module;
  }

  @Override 
  public PreferenceActivity get() {
    // A null from the module throws NullPointerException here, so a module built with null fails
    // at its first lookup; proxyProvidePreferenceActivity below passes the result through without
    // this check.
    return Preconditions.checkNotNull(module.providePreferenceActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PreferenceActivity> create(PreferenceActivityModule module) {
    return new PreferenceActivityModule_ProvidePreferenceActivityFactory(module);
  }

  /** Proxies {@link PreferenceActivityModule#providePreferenceActivity()}. */
  public static PreferenceActivity proxyProvidePreferenceActivity(PreferenceActivityModule instance) {
    return instance.providePreferenceActivity();
  }
}
