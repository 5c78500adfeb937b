package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.App;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Bound to provideApp(); each get() asks the module again and caches nothing.
 */
public final class AppModule_ProvideAppFactory implements Factory<App> {
  private final AppModule module;

  public AppModule_ProvideAppFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public App get() {
    // A module built with a null App fails here with NullPointerException.
    return Preconditions.checkNotNull(
        module.provideApp(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<App> create(AppModule module) {
    return new AppModule_ProvideAppFactory(module);
  }
}
