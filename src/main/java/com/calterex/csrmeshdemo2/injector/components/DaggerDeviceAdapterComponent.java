/*
 * Injects a DeviceAdapter with the status manager from a parent AppComponent. The Builder requires
 * the parent before build(). Each inject call fetches the status manager, throws
 * NullPointerException if it is null, and otherwise stores it through the adapter's members
 * injector. The adapter is then returned.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DeviceAdapterModule;
import com.calterex.csrmeshdemo2.ui.adapters.DeviceAdapter;
import com.calterex.csrmeshdemo2.ui.adapters.DeviceAdapter_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerDeviceAdapterComponent implements DeviceAdapterComponent {
  private final AppComponent appComponent;

  private DaggerDeviceAdapterComponent(Builder builder) {
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public DeviceAdapter inject(DeviceAdapter deviceAdapter) {
    return injectDeviceAdapter(deviceAdapter);
  }

  /**
   * A null status manager stops the call with the message below before the adapter's field is
   * touched.
   */
  private DeviceAdapter injectDeviceAdapter(DeviceAdapter instance) {
    // Each member is read from AppComponent on every injection; its singletons make repeated
    // injections hand over the same objects.
    DeviceAdapter_MembersInjector.injectMStatusManager(
        instance,
        Preconditions.checkNotNull(
            appComponent.getStatusManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder deviceAdapterModule(DeviceAdapterModule deviceAdapterModule) {
      Preconditions.checkNotNull(deviceAdapterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      // Validates and stores the parent. Chaining, as in builder().appComponent(app).build(),
      // works because this method returns this.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public DeviceAdapterComponent build() {
      // Without a parent, build() throws IllegalStateException naming AppComponent instead of
      // returning a component.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerDeviceAdapterComponent(this);
    }
  }
}
