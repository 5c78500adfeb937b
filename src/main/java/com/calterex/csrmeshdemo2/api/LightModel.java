package com.calterex.csrmeshdemo2.api;

import com.calterex.ixteno.LightModelApi;

/**
 * Light model: level, colour, colour temperature and white of a device or group, and its state.
 * An acknowledged command and getState are answered with MeshResponseEvent LIGHT_STATE
 * ("DeviceIdSrc", "Power", "Level", "Red", "Green", "Blue", "ColorTemperature", "Supports",
 * "MESHREQUESTID"), or TIMEOUT.
 */
public final class LightModel {

    private LightModel() {
    }

    /** @return the request id. */
    public static int setLevel(int deviceId, int level, boolean ack) {
        return expectState(LightModelApi.setLevel(deviceId, level, ack), deviceId, ack);
    }

    /** @param color ARGB; alpha is the level. @return the request id. */
    public static int setRgb(int deviceId, int color, int duration, boolean ack) {
        return expectState(LightModelApi.setRgb(deviceId, color, duration, ack), deviceId, ack);
    }

    /** Always answered with LIGHT_STATE. @return the request id. */
    public static int setColorTemperature(int deviceId, int colorTemperature, int duration) {
        return expectState(LightModelApi.setColorTemperature(deviceId, colorTemperature, duration),
                deviceId, true);
    }

    /** Set the white level; acknowledged, the device answers with its white level. */
    public static int setWhite(int deviceId, int level, int duration, boolean ack) {
        int requestId = LightModelApi.setWhite(deviceId, level, duration, ack);
        if (ack) {
            MeshLibraryManager.expect(requestId, MeshLibraryManager.MSG_WHITE, deviceId, null);
        }
        return requestId;
    }

    /** Ask for the light state (LIGHT_STATE). @return the request id. */
    public static int getState(int deviceId) {
        return expectState(LightModelApi.getState(deviceId), deviceId, true);
    }

    private static int expectState(int requestId, int deviceId, boolean ack) {
        if (ack) {
            MeshLibraryManager.expect(requestId, MeshLibraryManager.MSG_LIGHT_STATE, deviceId, null);
        }
        return requestId;
    }
}
