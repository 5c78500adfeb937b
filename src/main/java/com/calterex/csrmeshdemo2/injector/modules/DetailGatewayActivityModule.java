package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.activities.DetailGatewayActivity;

import dagger.Provides;

@dagger.Module

/**
 * <p>
 * DetailGatewayActivityModule class
 * </p>
 * <p>
 * The class is used for providing a DetailGatewayActivity
 * </p>
 */
public class DetailGatewayActivityModule {

    /**
     * Set once in the constructor; every request for DetailGatewayActivity receives this same
     * instance.
     */
    private DetailGatewayActivity mDetailGatewayActivity;

    /**
     * Constructor to set the detailGatewayActivity
     * @param detailGatewayActivity detailGatewayActivity that should be provided
     */
    public DetailGatewayActivityModule(DetailGatewayActivity detailGatewayActivity) {
        mDetailGatewayActivity = detailGatewayActivity;
    }

    /**
     * Provides the DetailGatewayActivity
     * @return detailGatewayAcitivity Activity
     */
    @Provides
    DetailGatewayActivity provideDetailGatewayActivity() {
        // A null passed to the constructor is returned unchanged, so injection of a non-nullable
        // binding would fail later.
        return mDetailGatewayActivity;
    }
}
