/*
 * Fills EventAdapter's mStatusManager from a Provider. create wraps the provider; injectMembers
 * fetches one StatusManager and hands it to the static injectMStatusManager, which writes the
 * package-visible field directly.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import com.calterex.csrmeshdemo2.data.model.status.StatusManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventAdapter_MembersInjector implements MembersInjector<EventAdapter> {
  private final Provider<StatusManager> mStatusManagerProvider;

  public EventAdapter_MembersInjector(Provider<StatusManager> mStatusManagerProvider) {
    this.mStatusManagerProvider = mStatusManagerProvider;
  }

  public static MembersInjector<EventAdapter> create(Provider<StatusManager> mStatusManagerProvider) {
    return new EventAdapter_MembersInjector(mStatusManagerProvider);
  }

  @Override
  public void injectMembers(EventAdapter instance) {
    // Calls get on each injection, so whether adapters share one StatusManager depends on the
    // provider.
    injectMStatusManager(instance, mStatusManagerProvider.get());
  }

  public static void injectMStatusManager(EventAdapter instance, StatusManager mStatusManager) {
    instance.mStatusManager = mStatusManager;
  }
}
