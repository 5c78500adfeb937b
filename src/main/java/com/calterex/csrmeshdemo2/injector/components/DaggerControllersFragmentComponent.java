/*
 * Injects a ControllersFragment with a DB manager obtained from a parent AppComponent. A Builder
 * must receive that parent before build() succeeds. After that, each inject call pulls the manager
 * from the parent, fails with NullPointerException if the manager is null, and otherwise stores it
 * in the fragment through its members injector.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.ControllersFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.ControllersFragment;
import com.calterex.csrmeshdemo2.ui.fragments.ControllersFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerControllersFragmentComponent implements ControllersFragmentComponent {
  private final AppComponent appComponent;

  private DaggerControllersFragmentComponent(Builder builder) {
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    // Each call makes a fresh builder with no parent set, so calling build() on it fails until
    // appComponent(...) has been supplied.
    return new Builder();
  }

  @Override
  public ControllersFragment inject(ControllersFragment controllersFragment) {
    return injectControllersFragment(controllersFragment);
  }

  private ControllersFragment injectControllersFragment(ControllersFragment instance) {
    // Each member is read from AppComponent on every injection; its singletons make repeated
    // injections hand over the same objects.
    ControllersFragment_MembersInjector.injectMDBManager(
        instance,
        Preconditions.checkNotNull(
            appComponent.getDBManager(), "Cannot return null from a non-@Nullable component method"));
    // The same fragment object that was passed in is returned, not a copy.
    return instance;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder controllersFragmentModule(ControllersFragmentModule controllersFragmentModule) {
      Preconditions.checkNotNull(controllersFragmentModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      // Returns this so that setters chain, for example builder().appComponent(app).build().
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ControllersFragmentComponent build() {
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerControllersFragmentComponent(this);
    }
  }
}
