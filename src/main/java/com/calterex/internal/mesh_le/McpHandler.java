package com.calterex.internal.mesh_le;

import com.calterex.ixteno.MeshAction;
import com.calterex.ixteno.MeshActionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request handler of MCP (command) packets. A request runs in an MCP state machine per device:
 * the packet is queued for the bearer and the machine waits for the device's answer, which goes
 * to the client handler as a numbered message. Packets that arrive unasked are passed on the same
 * way through the processors registered here.
 *
 * <p>Message codes of the answers decoded here: 201 data sent, 206 power state ("PowerState"),
 * 213 model group id ("ModelNo", "GroupIndex", "Instance", "GroupID"), 214 device information
 * ("Info", "Information"), 207 light state ("Power", "Level", "Red",
 * "Green", "Blue", "ColorTemperature", "Supports"), 231 white level ("White"), 212 message
 * parameters ("TxQueueSize", "TxRelayRepeatCount", "TxDeviceRepeatCount"), 232 time state
 * ("TimeInterval"). Every answer carries "DeviceIdSrc", "DESTDEVICEID" and "MESHREQUESTID".</p>
 */
final class McpHandler extends RequestHandlerThread
{
    /** TTL byte written at the end of the packets of the device commands. */
    private static final byte DEFAULT_TTL = 0x32;

    private static McpHandler instance;

    static
    {
        // Light model (opcode 0x8a, sub-opcode at 8)
        McpMessageProcessor.registerTwoBytes((byte) 0x8a, (byte) 0x08, 207)
                .addField(McpMessageProcessor.FieldType.INT, 9, 1, "Power")
                .addField(McpMessageProcessor.FieldType.INT, 10, 1, "Level")
                .addField(McpMessageProcessor.FieldType.INT, 11, 1, "Red")
                .addField(McpMessageProcessor.FieldType.INT, 12, 1, "Green")
                .addField(McpMessageProcessor.FieldType.INT, 13, 1, "Blue")
                .addField(McpMessageProcessor.FieldType.INT, 14, 2, "ColorTemperature")
                .addField(McpMessageProcessor.FieldType.INT, 16, 1, "Supports");
        McpMessageProcessor.registerTwoBytes((byte) 0x8a, (byte) 0x0d, 231)
                .addField(McpMessageProcessor.FieldType.INT, 9, 1, "White");
        // Config model message parameters
        McpMessageProcessor.registerOneByte((byte) 0x14, 212)
                .addField(McpMessageProcessor.FieldType.INT, 8, 1, "TxQueueSize")
                .addField(McpMessageProcessor.FieldType.INT, 9, 1, "TxRelayRepeatCount")
                .addField(McpMessageProcessor.FieldType.INT, 10, 1, "TxDeviceRepeatCount");
        // Power model state
        McpMessageProcessor.registerTwoBytes((byte) 0x89, BluetoothPowerModel.STATE, 206)
                .addField(McpMessageProcessor.FieldType.INT, 9, 1, "PowerState");
        // Group model group id
        McpMessageProcessor.registerTwoBytes((byte) 0x82, BluetoothGroupModel.MODEL_GROUPID, 213)
                .addField(McpMessageProcessor.FieldType.INT, 9, 1, "ModelNo")
                .addField(McpMessageProcessor.FieldType.INT, 10, 1, "GroupIndex")
                .addField(McpMessageProcessor.FieldType.INT, 11, 1, "Instance")
                .addField(McpMessageProcessor.FieldType.INT, 12, 2, "GroupID");
        // Config model device information
        McpMessageProcessor.registerOneByte(BluetoothConfigModel.INFO, 214)
                .addField(McpMessageProcessor.FieldType.INT, 8, 1, "Info")
                .addField(McpMessageProcessor.FieldType.LONG, 9, 8, "Information");
        // Data model confirmation
        McpMessageProcessor.registerOneByte(BluetoothDataModel.DATA_SENT, 201);
        // Time model state (answer of MeshCommands)
        McpMessageProcessor.registerOneByte((byte) 0x77, 232)
                .addField(McpMessageProcessor.FieldType.INT, 8, 2, "TimeInterval");
    }

    private final AtomicInteger transactionId = new AtomicInteger(0);

    private final MeshActionPayloadProvider actionPayloadProvider = new MeshActionUtils();

    private McpHandler()
    {
        super(true);
        super.setName("MCP-" + super.getId());
        idleWorkers = Collections.synchronizedList(new ArrayList<MeshStateMachine>(10));
        activeWorkers = Collections.synchronizedMap(new HashMap<Long, MeshStateMachine>(10));
        pendingRequests = Collections.synchronizedList(new ArrayList<PendingRequest>());
        workerCount = new AtomicInteger(0);
    }

    static synchronized McpHandler getInstance()
    {
        if (instance == null)
        {
            instance = new McpHandler();
        }
        return instance;
    }

    /** A new MCP packet with source, destination and opcode in its header. */
    Packet allocatePacket(int length, byte opcode, int sourceId, int destId)
    {
        return MeshService.getInstance().createPacket(length, opcode, sourceId, destId);
    }

    /** Same as {@link #allocatePacket(int, byte, int, int)}. */
    Packet createPacket(int length, byte opcode, int sourceId, int destId)
    {
        return allocatePacket(length, opcode, sourceId, destId);
    }

    /** The mesh device id of this side. */
    int deviceId()
    {
        return TimeSource.getInstance().getSourceId();
    }

    /** Same as {@link #deviceId()}. */
    int getDeviceId()
    {
        return deviceId();
    }

    byte getTtl()
    {
        return DEFAULT_TTL;
    }

    byte nextTransactionId()
    {
        return (byte) transactionId.incrementAndGet();
    }

    /**
     * Sends a packet in the given state; the device's answer reaches the client handler as message
     * {@code msgCode} with the request data.
     */
    int sendPacketWithData(Packet packet, int stateId, android.os.Bundle data, int msgCode)
    {
        return sendRequest(packet, stateId, data, msgCode);
    }

    /** Sends a packet and waits for the answer with the given opcode. */
    int sendPacket(Packet packet, int expectedOpcode)
    {
        return sendRequest(packet, expectedOpcode);
    }

    /** Queues a packet for the bearer without waiting for an answer. */
    void queueForward(Packet packet)
    {
        TimeSource.getInstance().queuePacket(packet);
    }

    /** The opcode payload of an action. */
    byte[] encodeAction(MeshAction action)
    {
        return actionPayloadProvider.getPayloadFromAction(action);
    }

    /** The 8-byte nonce of the network, part of every MCP encryption vector. */
    byte[] getNonce()
    {
        return CryptoUtils.getStoredKey("NETIV");
    }

    @Override
    void processRawPayload(byte[] rawPayload) throws McpException
    {
        byte[] encrypted = McpCipher.encryptPacket(rawPayload, CryptoUtils.getStoredKey("NETKEY"));
        System.arraycopy(encrypted, 0, rawPayload, 0, rawPayload.length);
    }

    @Override
    byte[] decryptPayload(byte[] rawPayload) throws McpException
    {
        return McpCipher.decryptPacket(rawPayload, CryptoUtils.getStoredKey("NETKEY"));
    }

    /** Every received command packet of a known length goes to a state machine. */
    @Override
    boolean isDeliverable(Packet packet)
    {
        if (packet.getPayloadLength() < 8)
        {
            return true;
        }
        Integer expected = PacketLengthTable.lengthMap.get(opcodeOf(packet));
        return expected != null && expected != packet.getPayloadLength();
    }

    @Override
    int getDeviceIdentifier(Packet packet)
    {
        return packet.readInt(5, 2, true);
    }

    @Override
    int getPacketDeviceIdentifier(Packet packet)
    {
        return packet.readInt(3, 2, true);
    }

    @Override
    long allocateMachineId(int deviceIdentifier, Packet packet, boolean isSending)
    {
        return deviceIdentifier;
    }

    @Override
    long allocateMachineIdForPackets(int deviceIdentifier, Packet[] packets, boolean isSending)
    {
        return deviceIdentifier;
    }

    @Override
    MeshStateMachine createWorker(long machineId)
    {
        return new McpStateMachine(machineId, getHandler());
    }

    /**
     * The opcode of an MCP packet: byte 7, or byte 7 and the sub-opcode at byte 8 for opcodes of
     * 0x80 and above (the same key form as McpMessageProcessor.registerTwoBytes).
     */
    static int opcodeOf(Packet packet)
    {
        int op = packet.getPayloadByte(7) & 0xFF;
        if (op >= 0x80 && packet.getPayloadLength() > 8)
        {
            op = (op << 8) | (packet.getPayloadByte(8) & 0xFF);
        }
        return op;
    }
}
