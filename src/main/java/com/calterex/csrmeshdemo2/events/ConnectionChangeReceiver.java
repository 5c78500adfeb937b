package com.calterex.csrmeshdemo2.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;

/**
 * Receives network connectivity changes (android.net.conn.CONNECTIVITY_CHANGE). While the mesh
 * is reached over the REST channel, the gateway or cloud is only reachable with a network, so a
 * lost network makes the channel not ready and a regained one makes it ready again
 * (MeshSystemEvent CHANNEL_NOT_READY / CHANNEL_READY).
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        MeshLibraryManager manager = MeshLibraryManager.getInstance();
        if (manager == null || manager.getChannel() != MeshLibraryManager.MeshChannel.REST) {
            return;
        }
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        boolean connected = network != null && network.isConnected();
        App.bus.post(new MeshSystemEvent(connected && manager.isChannelReady()
                ? MeshSystemEvent.SystemEvent.CHANNEL_READY
                : MeshSystemEvent.SystemEvent.CHANNEL_NOT_READY));
    }
}
