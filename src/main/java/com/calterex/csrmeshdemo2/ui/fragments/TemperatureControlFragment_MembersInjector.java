/*
 * Dagger members injector for TemperatureControlFragment. Each injectMembers call takes a
 * StatusManager from the provider and passes it to the static injectMStatusManager, which writes
 * the field that updateCurrentTemperature reads.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import com.calterex.csrmeshdemo2.data.model.status.StatusManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns mStatusManager of a TemperatureControlFragment directly, so that field must stay non-private and in this
 * package.
 */
public final class TemperatureControlFragment_MembersInjector implements MembersInjector<TemperatureControlFragment> {
  private final Provider<StatusManager> mStatusManagerProvider;

  public TemperatureControlFragment_MembersInjector(Provider<StatusManager> mStatusManagerProvider) {
    this.mStatusManagerProvider = mStatusManagerProvider;
  }

  public static MembersInjector<TemperatureControlFragment> create(Provider<StatusManager> mStatusManagerProvider) {
    return new TemperatureControlFragment_MembersInjector(mStatusManagerProvider);
  }

  @Override
  public void injectMembers(TemperatureControlFragment instance) {
    // Calls get() once per injection; whether fragments share one StatusManager depends on the
    // provider's scope.
    injectMStatusManager(instance, mStatusManagerProvider.get());
  }

  public static void injectMStatusManager(TemperatureControlFragment instance, StatusManager mStatusManager) {
    // Plain field write, so mStatusManager must stay visible from this package.
    instance.mStatusManager = mStatusManager;
  }
}
