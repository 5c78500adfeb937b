/*
 * Fills a PowerControlFragment's StatusManager field from a parent AppComponent. Set up goes
 * builder(), appComponent(...), build(), and build() rejects a Builder with no parent. The
 * component stores that parent. On inject it calls getStatusManager(), passes the result to
 * PowerControlFragment_MembersInjector and returns the same fragment.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.PowerControlFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.PowerControlFragment;
import com.calterex.csrmeshdemo2.ui.fragments.PowerControlFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerPowerControlFragmentComponent implements PowerControlFragmentComponent {
  /**
   * Non-null once constructed; the StatusManager is always obtained through it, never stored here.
   */
  private final AppComponent appComponent;

  private DaggerPowerControlFragmentComponent(Builder builder) {
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public PowerControlFragment inject(PowerControlFragment fragment) {
    return injectPowerControlFragment(fragment);
  }

  /**
   * If the parent's getStatusManager() returns null, a NullPointerException with the message below
   * is thrown and the fragment's field is not written.
   */
  private PowerControlFragment injectPowerControlFragment(PowerControlFragment instance) {
    // Each member is read from AppComponent on every injection; its singletons make repeated
    // injections hand over the same objects.
    PowerControlFragment_MembersInjector.injectMStatusManager(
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
    public Builder powerControlFragmentModule(PowerControlFragmentModule powerControlFragmentModule) {
      // Discards the module after the null check, so a non-null module has no effect on injection.
      Preconditions.checkNotNull(powerControlFragmentModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      // A null parent fails here with a NullPointerException rather than surfacing later.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public PowerControlFragmentComponent build() {
      // Catches the case where appComponent() was skipped entirely.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerPowerControlFragmentComponent(this);
    }
  }
}
