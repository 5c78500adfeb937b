/*
 * Fills a DetailEventActivity's device manager and DB manager from a parent AppComponent, with the
 * device manager assigned first. Builder collects the parent and build() insists on it. Every
 * inject call fetches both collaborators anew, null-checks them in turn, writes them through the
 * activity's members injector and returns the activity.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DetailEventActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailEventActivity;
import com.calterex.csrmeshdemo2.ui.activities.DetailEventActivity_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerDetailEventActivityComponent implements DetailEventActivityComponent {
  private final AppComponent appComponent;

  private DaggerDetailEventActivityComponent(Builder builder) {
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public DetailEventActivity inject(DetailEventActivity detailEventActivity) {
    return injectDetailEventActivity(detailEventActivity);
  }

  private DetailEventActivity injectDetailEventActivity(DetailEventActivity instance) {
    // Each member is read from AppComponent on every injection; its singletons make repeated
    // injections hand over the same objects.
    DetailEventActivity_MembersInjector.injectDeviceManager(
        instance,
        Preconditions.checkNotNull(
            appComponent.getDeviceManager(), "Cannot return null from a non-@Nullable component method"));
    // Reached only when the device manager was non-null. A null DB manager then throws after the
    // device manager has already been stored on the activity.
    DetailEventActivity_MembersInjector.injectDbManager(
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
    public Builder detailEventActivityModule(DetailEventActivityModule detailEventActivityModule) {
      Preconditions.checkNotNull(detailEventActivityModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public DetailEventActivityComponent build() {
      // Example: builder().detailEventActivityModule(m).build() still throws here, because
      // supplying the module does not set the parent.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerDetailEventActivityComponent(this);
    }
  }
}
