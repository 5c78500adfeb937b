/*
 * Keeps the AreasPickerActivity given to its constructor and returns that same reference from
 * provideAreasPickerActivity each time the graph needs one.
 */
package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.AreasPickerActivity;

import dagger.Provides;

@dagger.Module
public class AreasPickerActivityModule {

    private AreasPickerActivity mAreasPickerActivity;

    public AreasPickerActivityModule(final AreasPickerActivity areasPickerActivity) {
        mAreasPickerActivity = areasPickerActivity;
    }

    @Provides
    AreasPickerActivity provideAreasPickerActivity() {
        return mAreasPickerActivity;
    }
}
