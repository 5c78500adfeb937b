/*
 * Supplies a DetailPlaceActivity with the DB manager exposed by a parent AppComponent. A component
 * is created through Builder, which needs appComponent(...) before build(). inject then reads the
 * manager from the parent, throws NullPointerException if the parent returns null, otherwise
 * assigns the manager through the members injector and returns the activity.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DetailPlaceActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailPlaceActivity;
import com.calterex.csrmeshdemo2.ui.activities.DetailPlaceActivity_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerDetailPlaceActivityComponent implements DetailPlaceActivityComponent {
  private final AppComponent appComponent;

  private DaggerDetailPlaceActivityComponent(Builder builder) {
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    // Returns a new, empty builder on each call; builders are not shared between components.
    return new Builder();
  }

  @Override
  public DetailPlaceActivity inject(DetailPlaceActivity detailPlaceActivity) {
    return injectDetailPlaceActivity(detailPlaceActivity);
  }

  private DetailPlaceActivity injectDetailPlaceActivity(DetailPlaceActivity instance) {
    // Each member is read from AppComponent on every injection; its singletons make repeated
    // injections hand over the same objects.
    DetailPlaceActivity_MembersInjector.injectMDBManager(
        instance,
        Preconditions.checkNotNull(
            appComponent.getDBManager(), "Cannot return null from a non-@Nullable component method"));
    // Returning the instance lets inject pass the activity straight back to its caller.
    return instance;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder detailPlaceActivityModule(DetailPlaceActivityModule detailPlaceActivityModule) {
      Preconditions.checkNotNull(detailPlaceActivityModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public DetailPlaceActivityComponent build() {
      // Fails fast when no parent was set, before a component could be constructed around a null
      // reference.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerDetailPlaceActivityComponent(this);
    }
  }
}
