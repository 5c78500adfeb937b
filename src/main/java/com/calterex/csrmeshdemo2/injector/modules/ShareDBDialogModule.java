/*
 * Dagger module supplying the ShareDBDialog passed to its constructor; the provider returns that
 * one stored reference every time, even when it is null.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.ShareDBDialog;

import dagger.Provides;

@dagger.Module
public class ShareDBDialogModule {

    private ShareDBDialog mShareDBDialog;

    public ShareDBDialogModule(ShareDBDialog shareDBDialog) {
        this.mShareDBDialog = shareDBDialog;
    }

    @Provides
    ShareDBDialog provideShareDBDialog() {
        return mShareDBDialog;
    }
}
