/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.android.network;

import okhttp3.OkHttpClient;

/** The SDK's shared HTTP client. */
public final class TuyaSmartNetWork {

    private static OkHttpClient client;

    private TuyaSmartNetWork() {
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
