/*
 * Fills the DB manager field of an AreasControlActivity from an AppComponent that must be given to
 * the nested Builder before build(). The component keeps only that AppComponent reference. Each
 * inject call asks it for the manager, rejects a null result, passes the manager to the activity's
 * members injector, and returns the same activity it received.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.AreasControlActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.AreasControlActivity;
import com.calterex.csrmeshdemo2.ui.activities.AreasControlActivity_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerAreasControlActivityComponent implements AreasControlActivityComponent {
  /**
   * Copied from the builder when the component is constructed, so later calls on that builder do
   * not change a component that is already built.
   */
  private final AppComponent appComponent;

  private DaggerAreasControlActivityComponent(Builder builder) {
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public AreasControlActivity inject(AreasControlActivity areasControlActivity) {
    // Returns its argument, so a caller can inject and keep using the reference in one expression.
    return injectAreasControlActivity(areasControlActivity);
  }

  private AreasControlActivity injectAreasControlActivity(AreasControlActivity instance) {
    // Each member is read from AppComponent on every injection; its singletons make repeated
    // injections hand over the same objects.
    AreasControlActivity_MembersInjector.injectMDBManager(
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
    public Builder areasControlActivityModule(AreasControlActivityModule areasControlActivityModule) {
      Preconditions.checkNotNull(areasControlActivityModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      // A null argument throws NullPointerException here, so a missing parent shows up at this
      // setter and not at build(). Calling the setter twice keeps the last value.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public AreasControlActivityComponent build() {
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerAreasControlActivityComponent(this);
    }
  }
}
