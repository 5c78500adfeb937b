package com.calterex.internal.mesh_le;

import com.calterex.ixteno.PowerState;

/**
 * Light model messages over the Bluetooth bearer. Every message has opcode 0x8a with a
 * sub-opcode at byte 8; the acknowledged forms end with a sequence byte and are answered by the
 * light state (sub-opcode 0x08, message 207) or the white level (sub-opcode 0x0d, message 231).
 * The lengths are those of PacketLengthTable.
 */
public final class BluetoothLightModel
{
    private static final byte OPCODE = (byte) 0x8a;

    private static final byte SET_LEVEL_NO_ACK = 0x00;
    private static final byte SET_LEVEL = 0x01;
    private static final byte SET_RGB_NO_ACK = 0x02;
    private static final byte SET_RGB = 0x03;
    private static final byte SET_POWER_LEVEL_NO_ACK = 0x04;
    private static final byte SET_POWER_LEVEL = 0x05;
    private static final byte SET_COLOR_TEMP = 0x06;
    private static final byte GET_STATE = 0x07;
    private static final byte STATE = 0x08;
    private static final byte SET_WHITE = 0x0a;
    private static final byte SET_WHITE_NO_ACK = 0x0b;
    private static final byte GET_WHITE = 0x0c;
    private static final byte WHITE = 0x0d;

    private BluetoothLightModel()
    {
    }

    /**
     * Sets the level of a light.
     *
     * @return the request id of the acknowledgement, or 0 without one
     */
    public static int setLevel(int deviceId, int level, boolean ack)
    {
        Packet pkt = newPacket(ack ? 11 : 10, ack ? SET_LEVEL : SET_LEVEL_NO_ACK, deviceId);
        pkt.writeInt(level, 9, 1, true);
        return send(pkt, ack, STATE);
    }

    /**
     * Sets the colour and level of a light and the time to reach them.
     *
     * @return the request id of the acknowledgement, or 0 without one
     */
    public static int setRgb(int deviceId, int red, int green, int blue, int level, int duration,
            boolean ack)
    {
        Packet pkt = newPacket(ack ? 16 : 15, ack ? SET_RGB : SET_RGB_NO_ACK, deviceId);
        pkt.writeInt(level, 9, 1, true);
        pkt.writeInt(red, 10, 1, true);
        pkt.writeInt(green, 11, 1, true);
        pkt.writeInt(blue, 12, 1, true);
        pkt.writeInt(duration, 13, 2, true);
        return send(pkt, ack, STATE);
    }

    /**
     * Sets the power state of a light and its level, with the level duration, sustain and decay
     * times.
     *
     * @return the request id of the acknowledgement, or 0 without one
     */
    public static int setPowerLevel(int deviceId, PowerState power, int level, int levelDuration,
            int sustain, int decay, boolean ack)
    {
        Packet pkt = newPacket(ack ? 18 : 17, ack ? SET_POWER_LEVEL : SET_POWER_LEVEL_NO_ACK,
                deviceId);
        pkt.writeInt(power.ordinal(), 9, 1, true);
        pkt.writeInt(level, 10, 1, true);
        pkt.writeInt(levelDuration, 11, 2, true);
        pkt.writeInt(sustain, 13, 2, true);
        pkt.writeInt(decay, 15, 2, true);
        return send(pkt, ack, STATE);
    }

    /**
     * Sets the colour temperature of a light; answered by its state.
     *
     * @return the request id of the answer
     */
    public static int setColorTemperature(int deviceId, int colorTemperature, int duration)
    {
        Packet pkt = newPacket(14, SET_COLOR_TEMP, deviceId);
        pkt.writeInt(colorTemperature, 9, 2, true);
        pkt.writeInt(duration, 11, 2, true);
        return send(pkt, true, STATE);
    }

    /**
     * Asks a light for its state (message 207).
     *
     * @return the request id of the answer
     */
    public static int getState(int deviceId)
    {
        return send(newPacket(10, GET_STATE, deviceId), true, STATE);
    }

    /**
     * Sets the white level of a light and the time to reach it.
     *
     * @return the request id of the acknowledgement, or 0 without one
     */
    public static int setWhite(int deviceId, int level, int duration, boolean ack)
    {
        Packet pkt = newPacket(ack ? 13 : 12, ack ? SET_WHITE : SET_WHITE_NO_ACK, deviceId);
        pkt.writeInt(level, 9, 1, true);
        pkt.writeInt(duration, 10, 2, true);
        return send(pkt, ack, WHITE);
    }

    /**
     * Asks a light for its white level (message 231).
     *
     * @return the request id of the answer
     */
    public static int getWhite(int deviceId)
    {
        return send(newPacket(10, GET_WHITE, deviceId), true, WHITE);
    }

    private static Packet newPacket(int length, byte subop, int deviceId)
    {
        MeshService service = MeshService.getInstance();
        Packet pkt = service.createPacket(length, OPCODE, service.getSourceId(), deviceId);
        pkt.setPayloadByte(subop, 8);
        return pkt;
    }

    /** Acknowledged packets end with a sequence byte and wait for the given answer. */
    private static int send(Packet pkt, boolean ack, byte answer)
    {
        MeshService service = MeshService.getInstance();
        if (ack)
        {
            pkt.setPayloadByte(service.nextSequence(), pkt.getPayloadLength() - 1);
            return service.sendForSubopAck(pkt, OPCODE, answer);
        }
        service.sendPacket(pkt);
        return 0;
    }
}
