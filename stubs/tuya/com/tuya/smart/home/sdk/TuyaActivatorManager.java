/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;

/** Wi-Fi pairing: a token for a home, and pairing runs. */
public final class TuyaActivatorManager {

    private final CloudStore store = CloudStore.INSTANCE;

    TuyaActivatorManager() {
    }

    /** A pairing token bound to one of the signed-in user's homes. */
    public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
        CloudStore.call(callback, () -> {
            store.home(homeId);
            String token = store.newToken();
            store.tokens.put(token, homeId);
            return token;
        }, r -> callback.onSuccess(r), (c, m) -> callback.onFailure(c, m));
    }

    public ITuyaActivator newActivator(ActivatorBuilder builder) {
        return new Activator(builder);
    }

    public ITuyaActivator newMultiActivator(ActivatorBuilder builder) {
        return new Activator(builder);
    }

    /**
     * A pairing run. A Wi-Fi gateway waiting for this run's Wi-Fi name and password (see
     * TuyaCloudTestAccess) joins the token's home and is reported by onActiveSuccess; with none,
     * the run ends with TIMEOUT after the builder's timeout (seconds), unless it is stopped first.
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
            final String[] gateway = waitingGateway();
            if (gateway != null) {
                pending = () -> {
                    DeviceBean device;
                    synchronized (Activator.this) {
                        if (pending == null) {
                            return;
                        }
                        pending = null;
                        device = join(gateway);
                    }
                    if (listener != null) {
                        listener.onActiveSuccess(device);
                    }
                };
                CloudStore.post(pending);
                return;
            }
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

        /** The waiting gateway that can join the Wi-Fi this run sends, for a token of a known home. */
        private String[] waitingGateway() {
            CloudStore store = CloudStore.INSTANCE;
            synchronized (store) {
                if (!store.tokens.containsKey(builder.getToken())) {
                    return null;
                }
                for (String[] g : store.waitingGateways) {
                    if (g[0].equals(builder.getSsid()) && g[1].equals(builder.getPassword())) {
                        return g;
                    }
                }
                return null;
            }
        }

        /** The gateway on the Wi-Fi: a device of the token's home. */
        private DeviceBean join(String[] gateway) {
            CloudStore store = CloudStore.INSTANCE;
            synchronized (store) {
                store.waitingGateways.remove(gateway);
                HomeBean home = store.homes.get(store.tokens.get(builder.getToken()));
                DeviceBean device = new DeviceBean();
                device.setDevId("vdev" + store.newId());
                device.setHomeId(home.getHomeId());
                device.setProductId(gateway[2]);
                device.setName("Gateway");
                device.setIsOnline(true);
                home.getDeviceList().add(device);
                store.devices.put(device.getDevId(), device);
                store.gatewayBleMacs.put(device.getDevId(), gateway[3]);
                return device;
            }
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
