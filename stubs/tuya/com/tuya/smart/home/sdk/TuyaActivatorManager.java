/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;

/** Wi-Fi pairing: a token for a home, and pairing runs. */
public final class TuyaActivatorManager {

    private final CloudStore store = CloudStore.INSTANCE;

    TuyaActivatorManager() {
    }

    /** A pairing token bound to one of the signed-in user's homes. */
    public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
        CloudStore.call(callback, () -> {
            store.home(homeId);
            return store.newToken();
        }, r -> callback.onSuccess(r), (c, m) -> callback.onFailure(c, m));
    }

    public ITuyaActivator newActivator(ActivatorBuilder builder) {
        return new Activator(builder);
    }

    public ITuyaActivator newMultiActivator(ActivatorBuilder builder) {
        return new Activator(builder);
    }

    /**
     * A pairing run. No Wi-Fi device can reach this in-memory cloud, so a started run ends with
     * TIMEOUT after the builder's timeout (seconds), unless it is stopped first.
     */
    private static final class Activator implements ITuyaActivator {
        private final ActivatorBuilder builder;
        private Runnable pending;

        Activator(ActivatorBuilder builder) {
            this.builder = builder;
        }

        @Override
        public synchronized void start() {
            if (pending != null) {
                return;
            }
            final ITuyaSmartActivatorListener listener = builder.getListener();
            pending = () -> {
                synchronized (Activator.this) {
                    if (pending == null) {
                        return;
                    }
                    pending = null;
                }
                if (listener != null) {
                    listener.onError(CloudStore.E_TIMEOUT, "No device was found before the timeout");
                }
            };
            CloudStore.postDelayed(pending, Math.max(0, builder.getTimeOut()) * 1000L);
        }

        @Override
        public synchronized void stop() {
            pending = null;
        }

        @Override
        public void onDestroy() {
            stop();
        }
    }
}
