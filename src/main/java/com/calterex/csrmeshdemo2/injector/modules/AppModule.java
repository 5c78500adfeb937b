package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.data.model.status.StatusManager;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Root module of AppComponent: binds the running App and builds the app-wide device and status
 * managers. DBManager comes from its own @Inject constructor.
 */
@dagger.Module
public class AppModule {

    private final App mApp;

    public AppModule(App app) {
        this.mApp = app;
    }

    @Provides
    @Singleton
    App provideApp() {
        return mApp;
    }

    /**
     * The factory calls this exact name and signature.
     */
    @Provides
    @Singleton
    DeviceManager provideDeviceManager(App app, DBManager dbManager) {
        return new DeviceManager(app, dbManager);
    }

    /**
     * The factory calls this exact name and signature.
     */
    @Provides
    @Singleton
    StatusManager provideStatusManager(App app) {
        return new StatusManager(app);
    }
}
