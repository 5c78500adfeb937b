package com.calterex.internal.mesh_le;

/**
 * Config model messages over the Bluetooth bearer: the message parameters of a device (its
 * transmit queue size and repeat counts). Set (0x12) and get (0x13) are answered by the message
 * parameters (0x14, message 212 with "TxQueueSize", "TxRelayRepeatCount" and
 * "TxDeviceRepeatCount"); get info (0x09, the info type) by the info (0x0A: message 214 with
 * "Info", the type, and "Information", the 8-byte value); reset device (0x05: the device's 64-bit
 * UUID hash and a 2-byte signature made with its device key) has no answer, the device leaves
 * the network. The lengths are those of PacketLengthTable.
 */
public final class BluetoothConfigModel
{
    private static final byte SET_MESSAGE_PARAMS = 0x12;
    private static final byte GET_MESSAGE_PARAMS = 0x13;
    private static final byte MESSAGE_PARAMS = 0x14;
    private static final byte RESET_DEVICE = 0x05;
    private static final byte GET_INFO = 0x09;
    static final byte INFO = 0x0A;

    private BluetoothConfigModel()
    {
    }

    /**
     * Sets the message parameters of a device.
     *
     * @return the request id of the answer
     */
    public static int setMessageParameters(int deviceId, int txQueueSize, int relayRepeatCount,
            int deviceRepeatCount)
    {
        MeshService service = MeshService.getInstance();
        Packet pkt = service.createPacket(12, SET_MESSAGE_PARAMS, service.getSourceId(), deviceId);
        pkt.writeInt(txQueueSize, 8, 1, true);
        pkt.writeInt(relayRepeatCount, 9, 1, true);
        pkt.writeInt(deviceRepeatCount, 10, 1, true);
        pkt.setPayloadByte(service.nextSequence(), 11);
        return service.sendForAck(pkt, MESSAGE_PARAMS);
    }

    /**
     * Asks a device for its message parameters.
     *
     * @return the request id of the answer
     */
    public static int getMessageParameters(int deviceId)
    {
        MeshService service = MeshService.getInstance();
        Packet pkt = service.createPacket(9, GET_MESSAGE_PARAMS, service.getSourceId(), deviceId);
        pkt.setPayloadByte(service.nextSequence(), 8);
        return service.sendForAck(pkt, MESSAGE_PARAMS);
    }

    /**
     * Asks a device for one item of its information (the ordinal of a DeviceInfo).
     *
     * @return the request id of the answer
     */
    public static int getInfo(int deviceId, int infoType)
    {
        MeshService service = MeshService.getInstance();
        Packet pkt = service.createPacket(9, GET_INFO, service.getSourceId(), deviceId);
        pkt.writeInt(infoType, 8, 1, true);
        return service.sendForAck(pkt, INFO);
    }

    /**
     * Tells a device to leave the network. Only the device with that UUID hash, whose device key
     * signs the request, obeys.
     *
     * @param uuidHash64 the device's 64-bit UUID hash
     * @param deviceKey the device key of its association ("EXTRA_RESET_KEY")
     */
    public static void resetDevice(int deviceId, long uuidHash64, byte[] deviceKey)
    {
        if (deviceKey == null || deviceKey.length == 0)
        {
            throw new IllegalArgumentException("The device key is needed to reset a device.");
        }
        MeshService service = MeshService.getInstance();
        Packet pkt = service.createPacket(18, RESET_DEVICE, service.getSourceId(), deviceId);
        pkt.writeLong(uuidHash64, 8, 8, true);
        byte[] signature;
        try
        {
            signature = CryptoUtils.computeHmac(pkt.readBytes(8, 8, false), deviceKey, 2);
        }
        catch (java.security.InvalidKeyException ex)
        {
            throw new IllegalArgumentException("Invalid device key.");
        }
        pkt.writeBytes(signature, 0, 16, 2, false);
        service.sendPacket(pkt);
    }
}
