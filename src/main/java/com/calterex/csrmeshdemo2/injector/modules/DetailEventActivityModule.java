package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.DetailEventActivity;

import dagger.Provides;

@dagger.Module

/**
 * <p>
 * DetailEventActivityModule class
 * </p>
 * <p>
 * The class is used for providing a DetailEventActivity
 * </p>
 */
public class DetailEventActivityModule {

    /**
     * Set once in the constructor; every request for DetailEventActivity receives this same
     * instance.
     */
    private DetailEventActivity mEventActivity;

    /**
     * Constructor to set the Event Activity
     * @param eventActivity eventActivity that should be provided
     */
    public DetailEventActivityModule(final DetailEventActivity eventActivity) {
        mEventActivity = eventActivity;
    }

    /**
     * Provides the Event activity
     * @return eventAcitivity that should be provided
     */
    @Provides
    DetailEventActivity provideEventActivity() {
        // A null constructor argument is returned unchanged and only fails in the factory's null
        // check.
        return mEventActivity;
    }
}
