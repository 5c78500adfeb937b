package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.LockControlFragment;

import dagger.Provides;

/**
 * Holds the fragment passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class LockControlFragmentModule {
    private LockControlFragment mLockControlFragment;

    public LockControlFragmentModule(LockControlFragment lockControlFragment) {
        this.mLockControlFragment = lockControlFragment;
    }

    @Provides
    LockControlFragment provideLockControlFragment() {
        return mLockControlFragment;
    }
}
