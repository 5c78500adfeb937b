package com.calterex.csrmeshdemo2.api;

import com.calterex.ixteno.ConfigModelApi;
import com.calterex.ixteno.DeviceInfo;

/**
 * Config model: reads a device's information (UUID halves, model, appearance ...) and resets a
 * device out of the network.
 */
public final class ConfigModel {

    private ConfigModel() {
    }

    /**
     * Reset (remove) a device: it forgets the network and becomes unassociated. The request names
     * the device's 64-bit UUID hash and is signed with its device key (the "EXTRA_RESET_KEY" of
     * its association), so only that device obeys.
     *
     * @return the request id.
     */
    public static int resetDevice(int deviceId, long uuidHash, byte[] dmKey) {
        return ConfigModelApi.resetDevice(deviceId, uuidHash, dmKey);
    }

    /**
     * Ask a device for one of its information values. The answer is MeshResponseEvent CONFIG_INFO
     * with "DeviceIdSrc", "Info" (the DeviceInfo ordinal), "Information" (long) and
     * "MESHREQUESTID", or TIMEOUT.
     *
     * @return the request id.
     */
    public static int getInfo(int deviceId, DeviceInfo info) {
        int requestId = ConfigModelApi.getInfo(deviceId, info);
        MeshLibraryManager.expect(requestId, MeshLibraryManager.MSG_CONFIG_INFO, deviceId, null);
        return requestId;
    }
}
