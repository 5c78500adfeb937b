package com.calterex.ixteno;

import com.calterex.internal.mesh_le.BluetoothConfigModel;

/**
 * The Config Model API: reads and writes a device's message parameters (transmit queue size and
 * repeat counts; answer: message 212 with "TxQueueSize", "TxRelayRepeatCount" and
 * "TxDeviceRepeatCount"), reads its information (answer: message 214 with "Info", the DeviceInfo
 * ordinal, and "Information", the value) and resets it out of the network.
 */
public class ConfigModelApi
{
    /**
     * Asks a device for its message parameters.
     *
     * @param deviceId the destination device ID
     * @return an ID which will be returned in the answer.
     */
    public static int getMessageParameters(final int deviceId)
    {
        ApiHelper.checkDeviceId(deviceId);
        switch (MeshService.getInstance().getActiveBearer())
        {
        case BLUETOOTH:
            return BluetoothConfigModel.getMessageParameters(deviceId);
        case CLOUD:
            throw new CloudApiException("Message parameters are not available over the cloud bearer.");
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Sets a device's message parameters.
     *
     * @param deviceId          the destination device ID
     * @param txQueueSize       transmit queue size, 0 to 255
     * @param relayRepeatCount  times a relayed message is repeated, 0 to 255
     * @param deviceRepeatCount times a message of the device itself is repeated, 0 to 255
     * @return an ID which will be returned in the answer.
     */
    public static int setMessageParameters(final int deviceId, final int txQueueSize,
            final int relayRepeatCount, final int deviceRepeatCount)
    {
        ApiHelper.checkDeviceId(deviceId);
        checkByte(txQueueSize, "txQueueSize");
        checkByte(relayRepeatCount, "relayRepeatCount");
        checkByte(deviceRepeatCount, "deviceRepeatCount");
        switch (MeshService.getInstance().getActiveBearer())
        {
        case BLUETOOTH:
            return BluetoothConfigModel.setMessageParameters(deviceId, txQueueSize,
                    relayRepeatCount, deviceRepeatCount);
        case CLOUD:
            throw new CloudApiException("Message parameters are not available over the cloud bearer.");
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Asks a device for one item of its information.
     *
     * @param deviceId the destination device ID
     * @param info     the item; must not be null
     * @return an ID which will be returned in the answer.
     */
    public static int getInfo(final int deviceId, final DeviceInfo info)
    {
        ApiHelper.checkDeviceId(deviceId);
        if (info == null)
        {
            throw new IllegalArgumentException("info can't be null.");
        }
        switch (MeshService.getInstance().getActiveBearer())
        {
        case BLUETOOTH:
            return BluetoothConfigModel.getInfo(deviceId, info.ordinal());
        case CLOUD:
            throw new CloudApiException("Device information is not available over the cloud bearer.");
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Resets a device out of the network. Only the device with that UUID hash, whose device key
     * signs the request, obeys; there is no answer.
     *
     * @param deviceId   the destination device ID
     * @param uuidHash64 the device's 64-bit UUID hash (MeshService.getDeviceHash64FromUuid)
     * @param deviceKey  the device key of its association ("EXTRA_RESET_KEY")
     * @return 0: no answer comes.
     */
    public static int resetDevice(final int deviceId, final long uuidHash64, final byte[] deviceKey)
    {
        ApiHelper.checkDeviceId(deviceId);
        switch (MeshService.getInstance().getActiveBearer())
        {
        case BLUETOOTH:
            BluetoothConfigModel.resetDevice(deviceId, uuidHash64, deviceKey);
            return 0;
        case CLOUD:
            throw new CloudApiException("Device reset is not available over the cloud bearer.");
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }

    private static void checkByte(int value, String name)
    {
        if (value < 0 || value > 255)
        {
            throw new IllegalArgumentException(name + " field range is 0 to 255");
        }
    }
}
