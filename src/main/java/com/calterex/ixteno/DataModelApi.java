package com.calterex.ixteno;

import com.calterex.internal.mesh_le.BluetoothDataModel;

/**
 * The Data Model API: sends application data to devices and groups. An acknowledged send is
 * confirmed by message 201 ("DeviceIdSrc"). Data devices send arrives as message 202 (a block),
 * 203 (a stream part) and 204 (the end of a stream, with the whole stream), with "DeviceIdSrc" and
 * "DatagramOctets".
 */
public class DataModelApi
{
    /**
     * Sends data to a device or group.
     *
     * @param deviceId     the destination device or group ID
     * @param data         the bytes to send, at most 65535
     * @param acknowledged whether the receiver confirms the data
     * @return an ID which will be returned in the confirmation, or 0 without one.
     */
    public static int sendData(final int deviceId, final byte[] data, final boolean acknowledged)
    {
        ApiHelper.checkDeviceId(deviceId);
        if (data == null)
        {
            throw new IllegalArgumentException("data can't be null.");
        }
        switch (MeshService.getInstance().getActiveBearer())
        {
        case BLUETOOTH:
            return BluetoothDataModel.sendData(deviceId, data, acknowledged);
        case CLOUD:
            throw new CloudApiException("The data model is not available over the cloud bearer.");
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }
}
