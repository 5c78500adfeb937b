/*
 * Fills a SearchSelectedGatewayService's DBManager field from a parent AppComponent. The Builder
 * has one setter, appComponent, and build() requires it. The component keeps the parent. Each
 * inject fetches getDBManager(), writes it through SearchSelectedGatewayService_MembersInjector
 * and returns the same service.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.services.SearchSelectedGatewayService;
import com.calterex.csrmeshdemo2.services.SearchSelectedGatewayService_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerSearchSelectedGatewayServiceComponent implements SearchSelectedGatewayServiceComponent {
  /**
   * Non-null after construction; the DBManager is fetched from it on each inject call.
   */
  private final AppComponent appComponent;

  private DaggerSearchSelectedGatewayServiceComponent(Builder builder) {
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public SearchSelectedGatewayService inject(SearchSelectedGatewayService service) {
    return injectSearchSelectedGatewayService(service);
  }

  /**
   * If the parent returns a null DBManager, checkNotNull throws with the message below and the
   * service's field is not assigned.
   */
  private SearchSelectedGatewayService injectSearchSelectedGatewayService(SearchSelectedGatewayService instance) {
    // Each member is read from AppComponent on every injection; its singletons make repeated
    // injections hand over the same objects.
    SearchSelectedGatewayService_MembersInjector.injectMDBManager(
        instance,
        Preconditions.checkNotNull(
            appComponent.getDBManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /**
     * The only required input; null is rejected immediately with a NullPointerException.
     */
    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public SearchSelectedGatewayServiceComponent build() {
      // Fails when appComponent() was never called, because this Builder has no other way to
      // receive the parent.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSearchSelectedGatewayServiceComponent(this);
    }
  }
}
