package com.calterex.ixteno;

import com.calterex.internal.mesh_le.BluetoothPowerModel;

/**
 * The Power Model API: switches devices and groups on and off. The answer to an acknowledged
 * request is message 206 with "DeviceIdSrc" and "PowerState" (a PowerState ordinal).
 */
public class PowerModelApi
{
    /**
     * Sets the power state of a device or group.
     *
     * @param deviceId the destination device or group ID
     * @param state    the power state; must not be null
     * @param ack      whether or not to request an acknowledgement
     * @return an ID which will be returned in the acknowledgement message, or 0 without one.
     */
    public static int setState(final int deviceId, final PowerState state, final boolean ack)
    {
        ApiHelper.checkDeviceId(deviceId);
        if (state == null)
        {
            throw new IllegalArgumentException("state can't be null.");
        }
        switch (MeshService.getInstance().getActiveBearer())
        {
        case BLUETOOTH:
            return BluetoothPowerModel.setState(deviceId, state, ack);
        case CLOUD:
            throw new CloudApiException("The power model is not available over the cloud bearer.");
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }
}
