/*
 * Fills an EditEventActivity with the DeviceManager and DBManager taken from an AppComponent. The
 * Builder collects the AppComponent, build() checks that it was set, and each inject call then
 * reads both managers from it and passes them to the activity's member injector in a fixed order.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.EditEventActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.EditEventActivity;
import com.calterex.csrmeshdemo2.ui.activities.EditEventActivity_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerEditEventActivityComponent implements EditEventActivityComponent {
  private final AppComponent appComponent;

  private DaggerEditEventActivityComponent(Builder builder) {
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public EditEventActivity inject(EditEventActivity editEventActivity) {
    return injectEditEventActivity(editEventActivity);
  }

  private EditEventActivity injectEditEventActivity(EditEventActivity instance) {
    // Each member is read from AppComponent on every injection; its singletons make repeated
    // injections hand over the same objects.
    EditEventActivity_MembersInjector.injectDeviceManager(
        instance,
        Preconditions.checkNotNull(
            appComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    // Runs after the device manager is already assigned, so a null from getDBManager() throws with
    // the instance half-filled.
    EditEventActivity_MembersInjector.injectDbManager(
        instance,
        Preconditions.checkNotNull(
            appComponent.getDBManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder editEventActivityModule(EditEventActivityModule editEventActivityModule) {
      Preconditions.checkNotNull(editEventActivityModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      // A null fails here at once with a NullPointerException; a second call replaces the first
      // AppComponent.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public EditEventActivityComponent build() {
      // Only reached when appComponent(...) was never called; the message then reads
      // "com.calterex.csrmeshdemo2.injector.components.AppComponent must be set".
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerEditEventActivityComponent(this);
    }
  }
}
