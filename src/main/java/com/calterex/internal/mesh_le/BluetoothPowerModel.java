package com.calterex.internal.mesh_le;

import com.calterex.ixteno.PowerState;

/**
 * Power model messages over the Bluetooth bearer: opcode 0x89 with a sub-opcode at byte 8. Set
 * state is 0x00 (no answer) or 0x01 (ends with a sequence byte, answered by the power state,
 * sub-opcode 0x05: message 206 with "PowerState"). The lengths are those of PacketLengthTable.
 */
public final class BluetoothPowerModel
{
    private static final byte OPCODE = (byte) 0x89;
    private static final byte SET_STATE_NO_ACK = 0x00;
    private static final byte SET_STATE = 0x01;
    static final byte STATE = 0x05;

    private BluetoothPowerModel()
    {
    }

    /**
     * Sets the power state of a device or group.
     *
     * @return the request id of the answer, or 0 without one
     */
    public static int setState(int deviceId, PowerState state, boolean ack)
    {
        MeshService service = MeshService.getInstance();
        Packet pkt = service.createPacket(ack ? 11 : 10, OPCODE, service.getSourceId(), deviceId);
        pkt.setPayloadByte(ack ? SET_STATE : SET_STATE_NO_ACK, 8);
        pkt.writeInt(state.ordinal(), 9, 1, true);
        if (ack)
        {
            pkt.setPayloadByte(service.nextSequence(), 10);
            return service.sendForSubopAck(pkt, OPCODE, STATE);
        }
        service.sendPacket(pkt);
        return 0;
    }
}
