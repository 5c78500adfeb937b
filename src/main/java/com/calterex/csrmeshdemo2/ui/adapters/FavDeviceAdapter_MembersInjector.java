/*
 * Fills the adapter's StatusManager field from a Dagger provider. injectMembers asks the provider
 * for an instance on each call and passes it to the static setter, which writes the
 * package-visible field directly, so this class and the adapter must share a package.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import com.calterex.csrmeshdemo2.data.model.status.StatusManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FavDeviceAdapter_MembersInjector implements MembersInjector<FavDeviceAdapter> {
  private final Provider<StatusManager> mStatusManagerProvider;

  public FavDeviceAdapter_MembersInjector(Provider<StatusManager> mStatusManagerProvider) {  
    this.mStatusManagerProvider = mStatusManagerProvider;
  }

  public static MembersInjector<FavDeviceAdapter> create(Provider<StatusManager> mStatusManagerProvider) {  
      return new FavDeviceAdapter_MembersInjector(mStatusManagerProvider);
  }

  @Override
  public void injectMembers(FavDeviceAdapter instance) {  
    // The provider is queried once per injected adapter; whether the same instance comes back
    // depends on how the provider is bound.
    injectMStatusManager(instance, mStatusManagerProvider.get());
  }

  public static void injectMStatusManager(FavDeviceAdapter instance, StatusManager mStatusManager) {  
    instance.mStatusManager = mStatusManager;
  }
  
}
