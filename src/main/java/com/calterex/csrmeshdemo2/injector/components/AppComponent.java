/*
 * Root Dagger graph for the app, held under @Singleton scope; components listing it as a
 * dependency can reach only what its four getters expose.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.data.model.status.StatusManager;
import com.calterex.csrmeshdemo2.injector.modules.AppModule;

import dagger.Component;

import javax.inject.Singleton;

/** Dagger app component to fullfill dependencies */
@Component(modules = {AppModule.class})
@Singleton
public interface AppComponent {
    App getApplication();
    DBManager getDBManager();
    DeviceManager getDeviceManager();
    StatusManager getStatusManager();
    // Fills the injectable members of the given App instance.
    void inject(App app);
}
