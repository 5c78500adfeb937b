/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.CloudStore.CloudException;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

/** One device of the store, by device id. */
final class DeviceImpl implements ITuyaDevice {

    /**
     * Keeps each device in the in-memory CloudStore rather than a network cloud. Unlike the Tuya
     * SDK, which sends the data points to the device, publishDps writes them straight into the
     * store. Renames reach the registered listeners through tellInfo.
     */
    private final CloudStore store = CloudStore.INSTANCE;
    private final String devId;
    private IDevListener listener;

    DeviceImpl(String devId) {
        this.devId = devId;
    }

    /** Stores the data points (a JSON object) on the device; its listeners hear them back. */
    @Override
    public void publishDps(String dps, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            store.applyDps(store.device(devId), dps);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    @Override
    public void registerDevListener(IDevListener listener) {
        synchronized (store) {
            unRegisterDevListener();
            this.listener = listener;
            if (listener != null) {
                store.listenersOf(devId).add(listener);
            }
        }
    }

    @Override
    public void unRegisterDevListener() {
        synchronized (store) {
            if (listener != null) {
                store.listenersOf(devId).remove(listener);
                listener = null;
            }
        }
    }

    @Override
    public void removeDevice(IResultCallback callback) {
        CloudStore.call(callback, () -> {
            store.removeDevice(store.device(devId));
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    @Override
    public void renameDevice(String name, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            DeviceBean device = store.device(devId);
            if (name == null || name.trim().isEmpty()) {
                throw new CloudException(CloudStore.E_PARAM, "Device name is empty");
            }
            device.setName(name);
            tellInfo(device);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    @Override
    public void onDestroy() {
        unRegisterDevListener();
    }

    static void tellInfo(DeviceBean device) {
        final String id = device.getDevId();
        final java.util.List<IDevListener> listeners = new java.util.ArrayList<>(CloudStore.INSTANCE.listenersOf(id));
        CloudStore.post(() -> {
            for (IDevListener l : listeners) {
                l.onDevInfoUpdate(id);
            }
        });
    }
}
