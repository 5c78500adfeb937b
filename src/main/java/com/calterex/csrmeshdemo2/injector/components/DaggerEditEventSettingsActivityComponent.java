/*
 * Gives an EditEventSettingsActivity the DeviceManager and DBManager from an AppComponent. A
 * Builder must receive the AppComponent before build() succeeds, and every later inject call
 * fetches both managers from it afresh and sets them on the activity. Nothing else is held between
 * calls.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.EditEventSettingsActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.EditEventSettingsActivity;
import com.calterex.csrmeshdemo2.ui.activities.EditEventSettingsActivity_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerEditEventSettingsActivityComponent implements EditEventSettingsActivityComponent {
  private final AppComponent appComponent;

  /**
   * Reachable only from build(), after the null check there, so appComponent is always set once an
   * instance exists.
   */
  private DaggerEditEventSettingsActivityComponent(Builder builder) {
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public EditEventSettingsActivity inject(EditEventSettingsActivity editEventSettingsActivity) {
    // Hands back the argument itself, now filled, rather than a new object.
    return injectEditEventSettingsActivity(editEventSettingsActivity);
  }

  private EditEventSettingsActivity injectEditEventSettingsActivity(EditEventSettingsActivity instance) {
    // Each member is read from AppComponent on every injection; its singletons make repeated
    // injections hand over the same objects.
    EditEventSettingsActivity_MembersInjector.injectDeviceManager(
        instance,
        Preconditions.checkNotNull(
            appComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    // Second step: the device manager is already set, so a null DBManager leaves the activity
    // half-filled when the NullPointerException is thrown.
    EditEventSettingsActivity_MembersInjector.injectDbManager(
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
    public Builder editEventSettingsActivityModule(EditEventSettingsActivityModule editEventSettingsActivityModule) {
      // Checks for null and returns this without keeping the module, so passing it changes nothing
      // that build() sees.
      Preconditions.checkNotNull(editEventSettingsActivityModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public EditEventSettingsActivityComponent build() {
      // Fires only if the setter was skipped, since a null argument is already refused there; the
      // text is AppComponent's canonical name followed by " must be set".
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerEditEventSettingsActivityComponent(this);
    }
  }
}
