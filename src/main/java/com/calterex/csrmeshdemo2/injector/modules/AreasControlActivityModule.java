package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.AreasControlActivity;

import dagger.Provides;

@dagger.Module

/**
 * <p>
 * AreasControlActivityModule class
 * </p>
 * <p>
 * The class is used to provide the AreasControlActivity
 * </p>
 */
public class AreasControlActivityModule {

    /**
     * Set once in the constructor; every request for AreasControlActivity receives this same
     * instance.
     */
    private AreasControlActivity mAreasControlActivity;

    /**
     * Constructor to set the AreasControlActivity
     *
     * @param areasControlActivity AreasControlActivity that should be provided
     */
    public AreasControlActivityModule(final AreasControlActivity areasControlActivity) {
        mAreasControlActivity = areasControlActivity;
    }

    /**
     * Provides the AreasControlActivity
     *
     * @return areasControlActivity Activity
     */
    @Provides
    AreasControlActivity provideAreasFragment() {
        // A null passed to the constructor is returned as is and only fails in the factory's null
        // check.
        return mAreasControlActivity;
    }
}
