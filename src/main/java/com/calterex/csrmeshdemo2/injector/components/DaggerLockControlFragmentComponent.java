package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.LockControlFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.LockControlFragment;

import dagger.internal.Preconditions;

public final class DaggerLockControlFragmentComponent implements LockControlFragmentComponent {
  /**
   * Reached only through Builder.build, so an instance exists only after appComponent was set.
   */
  private DaggerLockControlFragmentComponent(Builder builder) {}

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public LockControlFragment inject(LockControlFragment lockControlFragment) {
    // No members are assigned here; the fragment is handed back exactly as passed.
    return lockControlFragment;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder lockControlFragmentModule(LockControlFragmentModule lockControlFragmentModule) {
      // Null is still rejected even though the module is never stored.
      Preconditions.checkNotNull(lockControlFragmentModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      // Null fails here, so build's check fires only when this setter was never called.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public LockControlFragmentComponent build() {
      // appComponent is mandatory; building without it throws IllegalStateException.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerLockControlFragmentComponent(this);
    }
  }
}
