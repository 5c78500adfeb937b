/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.sdk.api.IGetOtaInfoCallback;
import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.ITuyaOta;

import java.util.ArrayList;

/**
 * Firmware updates of one device. This cloud holds no firmware files, so a known device has no
 * update on offer and a start is refused.
 */
final class OtaImpl implements ITuyaOta {

    private static final int OTA_TYPE_GATEWAY = 0;

    private final CloudStore store = CloudStore.INSTANCE;
    private final String devId;
    private IOtaListener listener;

    OtaImpl(String devId) {
        this.devId = devId;
    }

    @Override
    public void getOtaInfo(IGetOtaInfoCallback callback) {
        CloudStore.call(callback, () -> {
            store.device(devId);
            return new ArrayList<com.tuya.smart.android.device.bean.UpgradeInfoBean>();
        }, r -> callback.onSuccess(r), (c, m) -> callback.onFailure(c, m));
    }

    @Override
    public void setOtaListener(IOtaListener listener) {
        this.listener = listener;
    }

    @Override
    public void startOta() {
        final IOtaListener l = listener;
        CloudStore.call(l, () -> {
            store.device(devId);
            throw new CloudStore.CloudException("NO_UPGRADE", "No firmware update for this device");
        }, r -> { }, (c, m) -> l.onFailure(OTA_TYPE_GATEWAY, c, m));
    }

    @Override
    public void onDestroy() {
        listener = null;
    }
}
