package com.calterex.csrmeshdemo2.api;

import com.calterex.ixteno.DataModelApi;

/**
 * Data model: sends application data (the devices' own command bytes) to a mesh device or group.
 * <p>
 * What a device sends back arrives as MeshResponseEvent DATA_RECEIVE_BLOCK (or
 * DATA_RECEIVE_STREAM ... DATA_RECEIVE_STREAM_END) with "DeviceIdSrc" and "DatagramOctets"; an
 * acknowledged block is confirmed by DATA_SENT with "DeviceIdSrc", "DatagramOctets" (the bytes
 * sent) and "MESHREQUESTID", or reported by TIMEOUT when the device never answered.
 */
public final class DataModel {

    private DataModel() {
    }

    /**
     * Send a block of data.
     *
     * @param deviceId     the device or group id.
     * @param data         the bytes to send.
     * @param acknowledged whether the device confirms the block (DATA_SENT).
     * @return the request id ("MESHREQUESTID" of DATA_SENT or TIMEOUT).
     */
    public static int sendData(int deviceId, byte[] data, boolean acknowledged) {
        int requestId = DataModelApi.sendData(deviceId, data, acknowledged);
        if (acknowledged) {
            MeshLibraryManager.expect(requestId, MeshLibraryManager.MSG_DATA_SENT, deviceId, data);
        }
        return requestId;
    }
}
