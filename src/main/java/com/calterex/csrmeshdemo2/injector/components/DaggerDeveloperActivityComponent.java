package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DeveloperActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.DeveloperActivity;

import dagger.internal.Preconditions;

public final class DaggerDeveloperActivityComponent implements DeveloperActivityComponent {
  /**
   * Reached only through Builder.build, so an instance exists only after appComponent was set.
   */
  private DaggerDeveloperActivityComponent(Builder builder) {}

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public DeveloperActivity inject(DeveloperActivity developerActivity) {
    // No members are assigned here; the activity is handed back exactly as passed.
    return developerActivity;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder developerActivityModule(DeveloperActivityModule developerActivityModule) {
      // Null is still rejected even though the module is never stored.
      Preconditions.checkNotNull(developerActivityModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      // Null fails here, so build's check fires only when this setter was never called.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public DeveloperActivityComponent build() {
      // appComponent is mandatory; building without it throws IllegalStateException.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerDeveloperActivityComponent(this);
    }
  }
}
