/*
 * Implements ControllerAdapterComponent with a builder that demands an AppComponent before
 * construction. Callers chain builder(), appComponent(...), optionally
 * controllerAdapterModule(...), then build(); inject returns its argument unchanged.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.ControllerAdapterModule;
import com.calterex.csrmeshdemo2.ui.adapters.ControllerAdapter;

import dagger.internal.Preconditions;

public final class DaggerControllerAdapterComponent implements ControllerAdapterComponent {
  private DaggerControllerAdapterComponent(Builder builder) {}

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public ControllerAdapter inject(ControllerAdapter controllerAdapter) {
    // No fields are set here; the adapter comes back exactly as passed.
    return controllerAdapter;
  }

  public static final class Builder {
    /**
     * Required before build(), and stays null until appComponent(...) succeeds.
     */
    private AppComponent appComponent;

    private Builder() {}

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder controllerAdapterModule(ControllerAdapterModule controllerAdapterModule) {
      // Rejects a null module, then returns this builder for chaining.
      Preconditions.checkNotNull(controllerAdapterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ControllerAdapterComponent build() {
      // Fails with an IllegalStateException naming AppComponent when appComponent(...) was never
      // called.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerControllerAdapterComponent(this);
    }
  }
}
