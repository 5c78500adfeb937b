/*
 * Builds outgoing mesh packets for action, status, config and control requests and hands each one
 * to the McpHandler singleton, returning that call's int result. The two action senders share one
 * payload layout: a command byte, a length byte, the encoded action, a parameter-type byte, and a
 * 4-byte time or id. When the interval is nonzero, the payload also carries 3 interval bytes and 2
 * count bytes. The full payload travels in a Bundle alongside the packet, while the packet itself
 * carries only the action id, at most the first 8 payload bytes and a transaction id. Every sender
 * draws a fresh transaction id from McpHandler and passes the local device id and the destination
 * to createPacket.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;

import com.calterex.ixteno.MeshAction;

public final class ActionPacketSender
{

    public static int actionOpcode = 34;
    static int responseOpcode = 32;
    static int maxPayloadSize = 192;
    static int defaultTtl = 3;

    private static int priority = 11;


    public static int sendAction(int destDeviceId, int actionId,
            MeshAction action, long requestedTimestamp, int interval, int forJob)
    {
        Bundle messageData = new Bundle();
        byte[] actionBytes = McpHandler.getInstance().encodeAction(action);
        int type;
        // The fixed part is 7 bytes: command, length, type and a 4-byte time. For example, a
        // 4-byte encoded action gives 11 bytes, or 16 once an interval is added.
        int packetLength = actionBytes.length + 1 + 1 + 1 + 4;

        // Parameter section
        if (interval == 0)
        {
            // A zero interval selects type 2 and keeps the payload at 7 plus the action length.
            // Type 3 adds 5 bytes at the end for the 3-byte interval and the 2-byte count.
            type = 2;
        }
        else
        {
            type = 3;
            packetLength += 5;
        }

        byte[] payload = new byte[packetLength];

        // Command
        ByteUtils.writeInt(0, payload, 0, 1, true);

        // Action parameter length
        ByteUtils.writeInt(actionBytes.length - 2, payload, 1, 1, true);

        // Action parameters
        ByteUtils.copyInto(actionBytes, 0, payload, 2, actionBytes.length, false);

        // ParameterType
        ByteUtils.writeInt(type, payload, 2 + actionBytes.length, 1, true);

        // Time
        ByteUtils.writeLong(fromMeshTime(requestedTimestamp), payload, 2
                + actionBytes.length + 1, 4, true);

        if (type == 3)
        {
            // Interval
            ByteUtils.writeInt(interval, payload, 2 + actionBytes.length + 1 + 4,
                    3, true);

            // MAXBROADCASTCOUNT
            ByteUtils.writeInt(forJob, payload, 2 + actionBytes.length + 1 + 4 + 3,
                    2, true);

        }

        messageData.putByteArray("Payload", payload);
        messageData.putInt("DeviceIdSrc", destDeviceId);
        messageData.putInt("ActionID", actionId);

        byte tid = McpHandler.getInstance().nextTransactionId();
        messageData.putInt("TID", tid);

        int payloadSize = payload.length;
        // The packet holds at most 8 payload bytes. For an 11-byte payload, bytes 0 to 7 go into
        // the packet and the whole payload goes only into the Bundle.
        int lengthInHeader = Math.min(8, payloadSize);
        // The size is 8 leading bytes, 1 action-id byte, the copied payload bytes and 1 TID byte.
        // An 8-byte copy therefore gives 18, with the TID at offset 17.
        Packet packet = McpHandler.getInstance().createPacket(lengthInHeader + 2 + 8,
        		(byte) 80,McpHandler.getInstance().getDeviceId(),destDeviceId);

        packet.writeInt(actionId, 8, 1, true);
        packet.writeBytes(payload, 0, 9, lengthInHeader, false);
        packet.writeInt(tid, 9 + lengthInHeader, 1, true);

        return McpHandler.getInstance().sendPacketWithData(packet, 0xC, messageData,
        		235);
    }

    /**
     * Uses the same layout as sendAction, but the 4-byte field after the type byte carries the
     * given id instead of a converted time. The types are 4 and 5 instead of 2 and 3.
     */
    public static int sendActionWithId(int destDeviceId, int actionId,
            MeshAction action, int id, int interval, int forJob)
    {
        Bundle messageData = new Bundle();
        byte[] actionBytes = McpHandler.getInstance().encodeAction(action);
        int type;

        int packetLength = actionBytes.length + 1 + 1 + 1 + 4;
        // Parameter section
        if (interval == 0)
        {
            type = 4;
        }
        else
        {
            type = 5;
            packetLength += 5;
        }
        byte[] payload = new byte[packetLength];

        // Command
        ByteUtils.writeInt(0, payload, 0, 1, true);

        // Action parameter length
        ByteUtils.writeInt(actionBytes.length - 2, payload, 1, 1, true);

        // Action parameters
        ByteUtils.copyInto(actionBytes, 0, payload, 2, actionBytes.length, false);

        // ParameterType
        ByteUtils.writeInt(type, payload, 2 + actionBytes.length, 1, true);

        // Id of the Action
        ByteUtils.writeInt(id, payload, 2 + actionBytes.length + 1, 4, true);

        if (type == 5)
        {
            // Interval
            ByteUtils.writeInt(interval, payload, 2 + actionBytes.length + 1 + 4,
                    3, true);

            // MAXBROADCASTCOUNT
            ByteUtils.writeInt(forJob, payload, 2 + actionBytes.length + 1 + 4 + 3,
                    2, true);
        }

        messageData.putByteArray("Payload", payload);
        messageData.putInt("DeviceIdSrc", destDeviceId);
        messageData.putInt("ActionID", actionId);

        byte tid = McpHandler.getInstance().nextTransactionId();
        messageData.putInt("TID", tid);

        int payloadSize = payload.length;
        int lengthInHeader = Math.min(8, payloadSize);
        Packet packet = McpHandler.getInstance().createPacket(lengthInHeader + 2 + 8,
        		(byte) 80,McpHandler.getInstance().getDeviceId(),destDeviceId);
        packet.writeInt(actionId, 8, 1, true);
        packet.writeBytes(payload, 0, 9, lengthInHeader, false);
        packet.writeInt(tid, 9 + lengthInHeader, 1, false);

        return McpHandler.getInstance().sendPacketWithData(packet, 0xC, messageData,
        		235);
    }

    /**
     * Adds a fixed offset, so 0 becomes 1420070400. fromMeshTime subtracts the same offset, so
     * each method undoes the other.
     */
    public static long toMeshTime(long cpuTime)
    {
        return (cpuTime + 1420070400L);
    }

    public static long fromMeshTime(long meshTime)
    {
        return (meshTime - 1420070400L);
    }

    /**
     * Only offset 8 is written here, with the transaction id, making a 9-byte packet; the earlier
     * offsets are left to createPacket. No Bundle is attached.
     */
    public static int sendStatusRequest(int requested)
    {

        Packet packet = McpHandler.getInstance().createPacket(0x9,
        		(byte) 82,McpHandler.getInstance().getDeviceId(),requested);

        packet.writeInt(McpHandler.getInstance().nextTransactionId(), 8, 1, false);
        return McpHandler.getInstance().sendPacket(packet,
        		83);
    }

    /**
     * 13 bytes: the 4-byte value at offsets 8 to 11 and the transaction id at offset 12.
     */
    public static int sendConfig(int deviceId, int payload)
    {

        Packet packet = McpHandler.getInstance().createPacket(0xD,
        		(byte) 84,McpHandler.getInstance().getDeviceId(),deviceId);

        packet.writeInt(payload & 0xFFFFFFFF, 8, 4, true);
        packet.writeInt(McpHandler.getInstance().nextTransactionId(), 12, 1, false);
        return McpHandler.getInstance().sendPacket(packet,
        		85);
    }

    /**
     * 10 bytes: a 1-byte field for the value at offset 8 and the transaction id at offset 9. The
     * packet goes through sendPacketWithData with a null Bundle.
     */
    public static int sendControl(int deviceId, int payload)
    {

        Packet packet = McpHandler.getInstance().createPacket(0xA,
        		(byte) 86,McpHandler.getInstance().getDeviceId(),deviceId);

        packet.writeInt(payload, 8, 1, true);
        packet.writeInt(McpHandler.getInstance().nextTransactionId(), 9, 1, false);
        return McpHandler.getInstance().sendPacketWithData(packet, 0xD,
                null, 234);
    }
}
