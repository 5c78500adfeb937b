package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.EditEventActivity;

import dagger.Provides;

/**
 * Holds the activity passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class EditEventActivityModule {
    private EditEventActivity mEditEventActivity;

    public EditEventActivityModule(EditEventActivity editEventActivity) {
        this.mEditEventActivity = editEventActivity;
    }

    @Provides
    EditEventActivity provideEditEventActivity() {
        return mEditEventActivity;
    }
}
