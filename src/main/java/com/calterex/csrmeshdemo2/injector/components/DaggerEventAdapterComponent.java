/*
 * Hands an EventAdapter the StatusManager owned by an AppComponent. The Builder takes the
 * AppComponent, build() refuses to go on without one, and inject then fetches the manager from it
 * and sets it on the adapter through its member injector.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.EventAdapterModule;
import com.calterex.csrmeshdemo2.ui.adapters.EventAdapter;
import com.calterex.csrmeshdemo2.ui.adapters.EventAdapter_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerEventAdapterComponent implements EventAdapterComponent {
  private final AppComponent appComponent;

  private DaggerEventAdapterComponent(Builder builder) {
    // Copied from a Builder whose build() has already checked it, so it is non-null for the
    // component's whole life.
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public EventAdapter inject(EventAdapter eventAdapter) {
    return injectEventAdapter(eventAdapter);
  }

  /**
   * A null from getStatusManager() becomes a NullPointerException before anything is assigned, so
   * the adapter is left untouched.
   */
  private EventAdapter injectEventAdapter(EventAdapter instance) {
    // Each member is read from AppComponent on every injection; its singletons make repeated
    // injections hand over the same objects.
    EventAdapter_MembersInjector.injectMStatusManager(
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
    public Builder eventAdapterModule(EventAdapterModule eventAdapterModule) {
      Preconditions.checkNotNull(eventAdapterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      // Null is refused here at once; calling this twice keeps only the last AppComponent.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public EventAdapterComponent build() {
      // Catches only the case where appComponent(...) was never called at all.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerEventAdapterComponent(this);
    }
  }
}
