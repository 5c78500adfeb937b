/*
 * Dagger members injector for PowerControlFragment's mStatusManager field. injectMembers takes a
 * StatusManager from the provider passed to the constructor or to create, then assigns it through
 * the static injectMStatusManager, which writes the package-visible field directly.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import com.calterex.csrmeshdemo2.data.model.status.StatusManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PowerControlFragment_MembersInjector
implements MembersInjector<PowerControlFragment> {
  private final Provider<StatusManager> mStatusManagerProvider;

  public PowerControlFragment_MembersInjector(Provider<StatusManager> mStatusManagerProvider) {
    this.mStatusManagerProvider = mStatusManagerProvider;
  }

  public static MembersInjector<PowerControlFragment> create(
      Provider<StatusManager> mStatusManagerProvider) {
    return new PowerControlFragment_MembersInjector(mStatusManagerProvider);
  }

  @Override
  public void injectMembers(PowerControlFragment instance) {
    // get() is called on each injection; whether the same instance comes back depends on the
    // provider's binding.
    injectMStatusManager(instance, mStatusManagerProvider.get());
  }

  public static void injectMStatusManager(
      PowerControlFragment instance, StatusManager mStatusManager) {
    instance.mStatusManager = mStatusManager;
  }
}
