package com.calterex.internal.mesh_le;

/**
 * Group model messages over the Bluetooth bearer: opcode 0x82 with a sub-opcode at byte 8. Set
 * model group id (0x00: model, group index, instance, group id) is answered by the model group id
 * (0x01, the same fields and a sequence byte: message 213 with "ModelNo", "GroupIndex",
 * "Instance" and "GroupID"). The lengths are those of PacketLengthTable.
 */
public final class BluetoothGroupModel
{
    private static final byte OPCODE = (byte) 0x82;
    private static final byte SET_MODEL_GROUPID = 0x00;
    static final byte MODEL_GROUPID = 0x01;

    private BluetoothGroupModel()
    {
    }

    /**
     * Stores a group id in one group slot of a model of a device.
     *
     * @return the request id of the answer
     */
    public static int setModelGroupId(int deviceId, int modelNo, int groupIndex, int instance,
            int groupId)
    {
        MeshService service = MeshService.getInstance();
        Packet pkt = service.createPacket(14, OPCODE, service.getSourceId(), deviceId);
        pkt.setPayloadByte(SET_MODEL_GROUPID, 8);
        pkt.writeInt(modelNo, 9, 1, true);
        pkt.writeInt(groupIndex, 10, 1, true);
        pkt.writeInt(instance, 11, 1, true);
        pkt.writeInt(groupId, 12, 2, true);
        return service.sendForSubopAck(pkt, OPCODE, MODEL_GROUPID);
    }
}
