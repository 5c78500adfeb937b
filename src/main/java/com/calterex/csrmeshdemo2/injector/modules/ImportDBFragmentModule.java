package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.ImportDBFragment;

import dagger.Provides;

/**
 * Holds the fragment passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class ImportDBFragmentModule {
    private ImportDBFragment mImportDBFragment;

    public ImportDBFragmentModule(ImportDBFragment importDBFragment) {
        this.mImportDBFragment = importDBFragment;
    }

    @Provides
    ImportDBFragment provideImportDBFragment() {
        return mImportDBFragment;
    }
}
