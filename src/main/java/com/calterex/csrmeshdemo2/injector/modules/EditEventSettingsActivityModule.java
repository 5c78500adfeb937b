package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.EditEventSettingsActivity;

import dagger.Provides;

/**
 * Holds the activity passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class EditEventSettingsActivityModule {
    private EditEventSettingsActivity mEditEventSettingsActivity;

    public EditEventSettingsActivityModule(EditEventSettingsActivity editEventSettingsActivity) {
        this.mEditEventSettingsActivity = editEventSettingsActivity;
    }

    @Provides
    EditEventSettingsActivity provideEditEventSettingsActivity() {
        return mEditEventSettingsActivity;
    }
}
