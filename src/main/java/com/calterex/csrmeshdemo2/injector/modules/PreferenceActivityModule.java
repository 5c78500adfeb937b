/*
 * Dagger module holding the PreferenceActivity passed at construction and supplying that same
 * reference whenever the graph needs one; a null argument is stored without a check.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.PreferenceActivity;

import dagger.Provides;

@dagger.Module
public class PreferenceActivityModule {

    private PreferenceActivity  mPreferenceActivity;

    public PreferenceActivityModule(PreferenceActivity preferenceActivity) {
        this.mPreferenceActivity = preferenceActivity;
    }

    @Provides
    PreferenceActivity providePreferenceActivity() {
        return mPreferenceActivity;
    }
}
