/*
 * Fills a RemoteControlActivity's DeviceManager field from a parent AppComponent, using a Provider
 * and a MembersInjector built once per component. build() checks that appComponent was set. The
 * constructor then runs initialize, which wraps the parent in AppComponentGetDeviceManager and
 * hands that provider to RemoteControlActivity_MembersInjector.create. inject passes the activity
 * to the stored MembersInjector and returns the same activity.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.injector.modules.RemoteControlActivityModule;
import com.galnorex.mesh.ui.activitys.RemoteControlActivity;
import com.galnorex.mesh.ui.activitys.RemoteControlActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerRemoteControlActivityComponent implements RemoteControlActivityComponent {
  /**
   * Assigned in initialize and reused for every injection, so each DeviceManager lookup goes
   * through this one provider.
   */
  private Provider<DeviceManager> getDeviceManagerProvider;

  /**
   * Built once from getDeviceManagerProvider; every inject call goes through it.
   */
  private MembersInjector<RemoteControlActivity> remoteControlActivityMembersInjector;

  private DaggerRemoteControlActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // The DeviceManager is the parent graph's; this component keeps no copy of its own.
    this.getDeviceManagerProvider = new AppComponentGetDeviceManager(builder.appComponent);
    // The provider must exist before this line, because the MembersInjector is created with it.
    this.remoteControlActivityMembersInjector =
        RemoteControlActivity_MembersInjector.create(getDeviceManagerProvider);
  }

  @Override
  public RemoteControlActivity inject(RemoteControlActivity remoteControlActivity) {
    // Fills mDeviceManager and hands the same activity back.
    remoteControlActivityMembersInjector.injectMembers(remoteControlActivity);
    return remoteControlActivity;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder remoteControlActivityModule(RemoteControlActivityModule remoteControlActivityModule) {
      // The module is null-checked and then ignored; nothing in initialize reads it.
      Preconditions.checkNotNull(remoteControlActivityModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public RemoteControlActivityComponent build() {
      // builder.appComponent is read by initialize, so this check means the provider never wraps a
      // null parent.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerRemoteControlActivityComponent(this);
    }
  }

  /**
   * Reads the DeviceManager from the parent AppComponent on every get().
   */
  private static class AppComponentGetDeviceManager implements Provider<DeviceManager> {
    /**
     * Set by the constructor from a Builder whose value build() has already checked.
     */
    private final AppComponent appComponent;

    AppComponentGetDeviceManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public DeviceManager get() {
      // A null from the parent throws a NullPointerException with this message instead of
      // returning null to the injector.
      return Preconditions.checkNotNull(
          appComponent.getDeviceManager(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
