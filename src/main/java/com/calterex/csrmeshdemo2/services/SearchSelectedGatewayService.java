/*
 * Started as a plain service with no binding: onCreate injects mDBManager and registers on
 * App.bus, then each onStartCommand starts NetServiceBrowser browsing. Each MeshSystemEvent that
 * reaches onEvent is filtered down to a gateway discovery whose UUID matches the selection. A
 * match updates the stored gateway and calls stopSelf. onDestroy then stops browsing and
 * unregisters, so no event is handled after the service ends.
 */
package com.calterex.csrmeshdemo2.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.api.NetServiceBrowser;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Gateway;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.DaggerSearchSelectedGatewayServiceComponent;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * Looks on the local network for the gateway selected in MeshLibraryManager (by its UUID). When
 * it announces itself, the address stored for it is brought up to date, and the service stops.
 */
public class SearchSelectedGatewayService extends Service {

    @Inject
    DBManager mDBManager;

    @Override
    public void onCreate() {
        super.onCreate();
        App.get(this);
        // Injection comes before the bus registration, so mDBManager is already set whenever
        // onEvent can run.
        DaggerSearchSelectedGatewayServiceComponent.builder()
                .appComponent(App.getAppComponent())
                .build()
                .inject(this);
        App.bus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells the system not to recreate the service if it is killed before a
        // gateway is found.
        NetServiceBrowser.startBrowsing();
        return START_NOT_STICKY;
    }

    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        // Other system events are ignored, and so is a discovery with no data Bundle.
        if (event.what != MeshSystemEvent.SystemEvent.GATEWAY_DISCOVERED || event.data == null) {
            return;
        }
        String selectedUuid = MeshLibraryManager.getInstance().getSelectedGatewayUUID();
        String uuid = event.data.getString("GWUUID");
        // An empty selection means nothing to look for. A null event UUID makes equalsIgnoreCase
        // false, so it is skipped too. Case does not matter: "AB12" matches "ab12".
        if (selectedUuid == null || !selectedUuid.equalsIgnoreCase(uuid)) {
            return;
        }
        // If no gateway is stored as selected, nothing is written, but the service still stops
        // below.
        Gateway gateway = mDBManager.getSelectedGateway();
        if (gateway != null) {
            String host = event.data.getString("GWHOST");
            // Every "/" is removed from the host, so "/abc" is stored as "abc". Port and base path
            // are stored as given, or null if the Bundle lacks them.
            gateway.setHost(host == null ? null : host.replace("/", ""));
            gateway.setPort(event.data.getString("GWPORT"));
            gateway.setBasePath(event.data.getString("GWBPATH"));
            mDBManager.createOrUpdateGateway(gateway);
        }
        // Reached only on a matching UUID. It ends the search and leads to onDestroy.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        NetServiceBrowser.stopBrowsing();
        App.bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }
}
