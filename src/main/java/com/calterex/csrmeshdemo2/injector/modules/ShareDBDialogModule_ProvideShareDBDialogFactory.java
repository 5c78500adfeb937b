/*
 * Adapts ShareDBDialogModule to a Dagger Factory: the module is fixed at construction, and each
 * get() obtains the dialog from it again.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.ShareDBDialog;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ShareDBDialogModule_ProvideShareDBDialogFactory implements Factory<ShareDBDialog> {
  private final ShareDBDialogModule module;

  public ShareDBDialogModule_ProvideShareDBDialogFactory(ShareDBDialogModule module) {
    this.module = module;
  }

  @Override 
  public ShareDBDialog get() {
    // A null dialog fails here with NullPointerException; proxyProvideShareDBDialog below bypasses
    // this check and returns whatever the module holds.
    return Preconditions.checkNotNull(module.provideShareDBDialog(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShareDBDialog> create(ShareDBDialogModule module) {
    return new ShareDBDialogModule_ProvideShareDBDialogFactory(module);
  }

  /** Proxies {@link ShareDBDialogModule#provideShareDBDialog()}. */
  public static ShareDBDialog proxyProvideShareDBDialog(ShareDBDialogModule instance) {
    return instance.provideShareDBDialog();
  }
}
