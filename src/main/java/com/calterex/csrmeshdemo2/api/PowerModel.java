package com.calterex.csrmeshdemo2.api;

import com.calterex.ixteno.PowerModelApi;
import com.calterex.ixteno.PowerState;

/**
 * Power model: switches a device or group on or off. With an acknowledgement the device answers
 * with MeshResponseEvent POWER_STATE ("DeviceIdSrc", "Power" = PowerState ordinal,
 * "MESHREQUESTID"), or TIMEOUT.
 */
public final class PowerModel {

    private PowerModel() {
    }

    /**
     * @return the request id.
     */
    public static int setState(int deviceId, PowerState state, boolean ack) {
        int requestId = PowerModelApi.setState(deviceId, state, ack);
        if (ack) {
            MeshLibraryManager.expect(requestId, MeshLibraryManager.MSG_POWER_STATE, deviceId, null);
        }
        return requestId;
    }
}
