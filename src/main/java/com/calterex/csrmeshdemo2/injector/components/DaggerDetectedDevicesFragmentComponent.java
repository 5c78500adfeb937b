/*
 * Implements DetectedDevicesFragmentComponent through a private constructor reached only via
 * Builder.build(), which first requires an AppComponent. inject returns the given fragment without
 * changing it.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DetectedDevicesFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.DetectedDevicesFragment;

import dagger.internal.Preconditions;

public final class DaggerDetectedDevicesFragmentComponent implements DetectedDevicesFragmentComponent {
  private DaggerDetectedDevicesFragmentComponent(Builder builder) {}

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public DetectedDevicesFragment inject(DetectedDevicesFragment detectedDevicesFragment) {
    return detectedDevicesFragment;
  }

  public static final class Builder {
    /**
     * Holds the required dependency and remains null until appComponent(...) is called with a
     * non-null value.
     */
    private AppComponent appComponent;

    private Builder() {}

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder detectedDevicesFragmentModule(DetectedDevicesFragmentModule detectedDevicesFragmentModule) {
      // Only checks for null and returns this builder so calls can be chained.
      Preconditions.checkNotNull(detectedDevicesFragmentModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public DetectedDevicesFragmentComponent build() {
      // Building without an AppComponent throws an IllegalStateException instead of yielding a
      // component.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerDetectedDevicesFragmentComponent(this);
    }
  }
}
