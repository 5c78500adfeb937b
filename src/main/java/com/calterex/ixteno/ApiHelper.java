package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

/**
 * Helpers to perform some common API checks and functions.
 */
final class ApiHelper
{
    /**
     * Check the device ID is in range.
     *
     * @param deviceId 16-bit device ID.
     * @throws IllegalArgumentException if deviceId is out of valid range.
     */
    public static void checkDeviceId(final int deviceId)
    {
        // Both ends are valid, so 0 and 0xffff pass. 0x10000 or any negative value throws.
        if (deviceId < 0 || deviceId > 0xffff)
        {
            throw new IllegalArgumentException(
                    String.format("Device id out of range. Must be between 0x%4x and 0x%4x.",
                            0, 0xffff));
        }
    }

    /**
     * Check the beacon payload ID is in range.
     *
     * @param payloadId 16-bit payload ID.
     * @throws IllegalArgumentException if payloadId is out of valid range.
     */
    public static void checkBeaconPayloadId(final int payloadId)
    {
        // Unlike device IDs, zero is refused here, so only 1 to 0xffff pass.
        if (payloadId <= 0 || payloadId > 0xffff)
        {
            throw new IllegalArgumentException(
                    String.format("Beacon payload id out of range. Must be between 0x%4x and 0x%4x.",
                            0, 0xffff));
        }
    }

    /**
     * Check the UUID value is valid.
     *
     * @param uuid the 32-bit value.
     * @throws IllegalArgumentException if bit 31 is set.
     */
    public static void checkUuidHash(final int uuid)
    {
        // Bit 31 is the sign bit, so any negative int fails and only 0 to 0x7fffffff pass.
        if ((uuid & 0x80000000) != 0)
        {
            throw new IllegalArgumentException("Invalid UUID hash - should only be 31-bits.");
        }
    }

    /**
     * Send a message to the application with the status code the cloud returned for a request.
     *
     * @param deviceId The device this message was sent to.
     * @param requestType The cloud API request type
     * @param meshRequestId the mesh request id passed into the cloud api call - this is an application defined tracking code.
     * @param mresponse the response message code from the cloud.
     */
    static void sendCloudStatus(final int deviceId, final int requestType, final int meshRequestId, final int mresponse)
    {
        Bundle b = new Bundle();
        b.putInt("MESHREQUESTID", meshRequestId);
        // The request type lets the application tell which request this status belongs to.
        b.putInt("_EXPECTEDMESSAGE", requestType);
        b.putInt("CLOUDSTATUSCODE", mresponse);

        // Always posted as code 228, whatever the request type.
        Message m = MeshService.getInstance().getHandler().obtainMessage(228);

        m.setData(b);
        m.sendToTarget();
    }
}
