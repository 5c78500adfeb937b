package com.calterex.csrmeshdemo2.ui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calterex.csrmeshdemo2.App;

/**
 * Network state checks of the REST set-up screens. They ask Android's connectivity services and
 * contact no host themselves.
 */
public class ConnectionUtils {

    public static final int TYPE_OFFLINE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_OTHER = 3;

    /** Key of the boolean that isInternetAvailable puts in the message data. */
    public static final String KEY_INTERNET_AVAILABLE = "internet_available";

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * How the device is connected now: TYPE_OFFLINE without a connected network, otherwise by
     * the active network's transport.
     */
    public static int getConnectionType(Context context) {
        NetworkCapabilities capabilities = activeCapabilities(context);
        if (capabilities == null) {
            return TYPE_OFFLINE;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return TYPE_WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return TYPE_MOBILE;
        }
        return TYPE_OTHER;
    }

    /**
     * Sends the handler a message whose data holds KEY_INTERNET_AVAILABLE: true when the active
     * network has internet access that Android validated.
     */
    public static void isInternetAvailable(Handler handler) {
        NetworkCapabilities capabilities = activeCapabilities(App.get());
        boolean available = capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Message message = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putBoolean(KEY_INTERNET_AVAILABLE, available);
        message.setData(data);
        handler.sendMessage(message);
    }

    private static NetworkCapabilities activeCapabilities(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        Network network = manager.getActiveNetwork();
        return network == null ? null : manager.getNetworkCapabilities(network);
    }
}
