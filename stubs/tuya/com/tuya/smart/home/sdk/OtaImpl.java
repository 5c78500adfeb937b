/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;
import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.ITuyaOta;

import java.util.ArrayList;
import java.util.List;

/**
 * Firmware updates of one device. The device runs a firmware version; when the cloud holds a newer
 * gateway firmware for it, the info says so and a start reports progress, installs it and reports
 * success. With nothing on offer a start is refused.
 */
final class OtaImpl implements ITuyaOta {

    private static final int OTA_TYPE_GATEWAY = 0;
    /** Upgrade status as the SDK reports it: nothing to do, an update on offer, an update running. */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_ON_OFFER = 1;
    private static final int STATUS_UPGRADING = 2;
    /** The firmware version a device runs until an update gives it another. */
    static final String FIRST_FIRMWARE = "1.0.0";
    /** Time between two progress reports of a running update. */
    private static final long STEP_MILLIS = 1000;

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
            String current = firmwareOf(store, devId);
            String offered = store.firmwareOnOffer.get(devId);
            UpgradeInfoBean gateway = new UpgradeInfoBean();
            gateway.setType(OTA_TYPE_GATEWAY);
            gateway.setCurrentVersion(current);
            gateway.setVersion(offered == null ? current : offered);
            gateway.setUpgradeStatus(store.upgrading.contains(devId) ? STATUS_UPGRADING
                    : offered == null ? STATUS_NONE : STATUS_ON_OFFER);
            List<UpgradeInfoBean> list = new ArrayList<>();
            list.add(gateway);
            return list;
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
            if (!store.firmwareOnOffer.containsKey(devId)) {
                throw new CloudStore.CloudException("NO_UPGRADE", "No firmware update for this device");
            }
            store.upgrading.add(devId);
            return null;
        }, r -> progress(0), (c, m) -> l.onFailure(OTA_TYPE_GATEWAY, c, m));
    }

    /** Reports progress in quarters, a step apart, then installs the firmware on offer. */
    private void progress(int percent) {
        if (percent <= 100) {
            IOtaListener l = listener;
            if (l != null) {
                l.onProgress(OTA_TYPE_GATEWAY, percent);
            }
            CloudStore.postDelayed(() -> progress(percent + 25), STEP_MILLIS);
            return;
        }
        synchronized (CloudStore.INSTANCE) {
            String version = store.firmwareOnOffer.remove(devId);
            if (version != null) {
                store.firmware.put(devId, version);
            }
            store.upgrading.remove(devId);
        }
        IOtaListener l = listener;
        if (l != null) {
            l.onSuccess(OTA_TYPE_GATEWAY);
        }
    }

    /** The firmware version the device runs now. */
    static String firmwareOf(CloudStore store, String devId) {
        String version = store.firmware.get(devId);
        return version == null ? FIRST_FIRMWARE : version;
    }

    @Override
    public void onDestroy() {
        listener = null;
    }
}
