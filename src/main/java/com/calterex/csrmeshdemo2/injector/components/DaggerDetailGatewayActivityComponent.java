/*
 * Gives a DetailGatewayActivity its DB manager, read from a parent AppComponent. The nested
 * Builder must get that parent before build(), which otherwise throws IllegalStateException. The
 * built component forwards each inject call to a helper that fetches the manager, rejects null,
 * sets it through the activity's members injector and returns the activity.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.DetailGatewayActivityModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailGatewayActivity;
import com.calterex.csrmeshdemo2.ui.activities.DetailGatewayActivity_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerDetailGatewayActivityComponent implements DetailGatewayActivityComponent {
  /**
   * Holds the parent component. It is non-null for every built instance, because build() checks it
   * first.
   */
  private final AppComponent appComponent;

  private DaggerDetailGatewayActivityComponent(Builder builder) {
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public DetailGatewayActivity inject(DetailGatewayActivity detailGatewayActivity) {
    return injectDetailGatewayActivity(detailGatewayActivity);
  }

  private DetailGatewayActivity injectDetailGatewayActivity(DetailGatewayActivity instance) {
    // Each member is read from AppComponent on every injection; its singletons make repeated
    // injections hand over the same objects.
    DetailGatewayActivity_MembersInjector.injectMDBManager(
        instance,
        Preconditions.checkNotNull(
            appComponent.getDBManager(), "Cannot return null from a non-@Nullable component method"));
    // The caller gets back the same activity reference, now carrying the manager.
    return instance;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder detailGatewayActivityModule(DetailGatewayActivityModule detailGatewayActivityModule) {
      // Only a null check happens here: null throws NullPointerException and anything else returns
      // the builder without storing it.
      Preconditions.checkNotNull(detailGatewayActivityModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public DetailGatewayActivityComponent build() {
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerDetailGatewayActivityComponent(this);
    }
  }
}
