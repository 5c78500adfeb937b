package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.calterex.ixteno.MeshBearer;

import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Packet engine of the mesh. It makes MCP packets for the command classes, hands them to the
 * request handlers, encodes outgoing packets for the bearer and decodes what the bearer receives.
 *
 * <p>MCP packet layout (before encoding): bytes 0-2 sequence number, 3-4 source device id, 5-6
 * destination device id (both low byte first), 7 opcode, then the parameters. Opcodes of 0x80 and
 * above take a sub-opcode at byte 8.</p>
 *
 * <p>On the bearer a packet travels as its encoded body followed by a 4-byte check value: an MCP
 * body is encrypted with the network key (McpCipher) and checked with it; a MASP body is
 * obfuscated (MaspHandler) and checked with the fixed association key. A received frame whose
 * check value matches neither key is dropped.</p>
 */
public final class MeshService
{
    private static final String TAG = "Mesh:MeshService";

    /** Length of the check value after each encoded body. */
    static final int MIC_LENGTH = 4;

    /** Key of the check value of association (MASP) frames. */
    private static final byte[] MASP_MIC_KEY = CryptoUtils.truncatedHash(
            CryptoUtils.getBytes("MASP"), new byte[16], 16);

    private static MeshService instance;

    private volatile MeshBearer bearer;

    private volatile boolean started = false;

    /** Sequence byte written at the end of acknowledged commands. */
    private final AtomicInteger sequence = new AtomicInteger(0);

    /** 24-bit sequence number in the header of each MCP packet sent. */
    private final AtomicInteger packetSequence = new AtomicInteger(0);

    private MeshService()
    {
    }

    public static synchronized MeshService getInstance()
    {
        if (instance == null)
        {
            instance = new MeshService();
        }
        return instance;
    }

    // ---------------------------------------------------------------------------------------------
    // Set-up, called by the library's public MeshService

    /**
     * Starts the association (MASP) and command (MCP) handlers. Their results reach the given
     * handler as numbered messages.
     */
    public synchronized void start(Handler clientHandler)
    {
        MaspHandler.getInstance().attachAndStart(clientHandler);
        McpHandler.getInstance().attachAndStart(clientHandler);
        started = true;
    }

    /** The bearer packets are sent through; null stops sending. */
    public void setBearer(MeshBearer meshBearer)
    {
        bearer = meshBearer;
    }

    /**
     * Sets the 16-byte network key, and the 8-byte nonce derived from it, used for MCP packets and
     * handed to devices during association.
     */
    public void setNetworkKey(byte[] networkKey)
    {
        if (networkKey == null || networkKey.length != 16)
        {
            throw new IllegalArgumentException("Network key must be 16 bytes.");
        }
        CryptoUtils.storeKey("NETKEY", networkKey);
        CryptoUtils.storeKey("NETIV", CryptoUtils.truncatedHash(networkKey,
                CryptoUtils.getBytes("NETIV"), 8));
    }

    /**
     * Asks a device that advertised its UUID hash to join the mesh and gives it a device id.
     * Progress arrives as messages 216, completion as 102 (with "DeviceIdSrc"), failure as 103.
     *
     * @return the request id carried by the messages
     */
    public int associateDevice(int uuidHash, long authCode, boolean useAuthCode, int deviceId)
    {
        if (!CryptoUtils.hasStoredKey("NETKEY"))
        {
            throw new IllegalStateException("No network key: set the network pass phrase first.");
        }
        return MaspHandler.getInstance().sendAssociationRequest(uuidHash, authCode, useAuthCode,
                deviceId);
    }

    /**
     * Advertises this side for association by another controller: its UUID, then its UUID hash,
     * appearance and short name, again and again until a controller answers or
     * {@link #stopAdvertising()}. The result arrives as message 104 ("DeviceIdSrc",
     * "_NetworkKey") or 105, progress as 106.
     */
    public void startAdvertising(String shortName, UUID uuid, boolean authenticated, long authCode)
    {
        MaspHandler.getInstance().startLocalAssociation(shortName, uuid, authenticated, authCode);
    }

    /** Stops advertising this side for association. */
    public void stopAdvertising()
    {
        MaspHandler.getInstance().cancelAssociation();
    }

    /**
     * Asks an unassociated device to show itself (blink, beep) or to stop. MASP message 25: UUID
     * hash, on/off, duration in milliseconds, sequence number; no answer.
     */
    public void attentionPreAssociation(int uuidHash, boolean attentionOn, int durationMs)
    {
        Packet packet = new Packet(Packet.PacketType.MASP, 10);
        packet.setPayloadByte((byte) 25, 0);
        packet.writeInt(uuidHash, 1, 4, true);
        packet.setPayloadByte((byte) (attentionOn ? 1 : 0), 5);
        packet.writeInt(durationMs, 6, 2, true);
        packet.setPayloadByte((byte) MaspHandler.getInstance().nextSequence(), 9);
        MaspHandler.getInstance().forwardPacket(packet);
    }

    /**
     * Cancels a pending or running request of either handler.
     *
     * @return whether a request with that id was found
     */
    public boolean cancelTransaction(int requestId)
    {
        return MaspHandler.getInstance().cancelRequest(requestId, true)
                || McpHandler.getInstance().cancelRequest(requestId, true);
    }

    /**
     * Takes a frame received from the bearer (a GATT notification of the bridge, or mesh data of
     * an advertisement) and passes the decoded packet to its handler.
     *
     * @param frame the received bytes: encoded body and check value
     * @param rssi the signal strength, reported with device advertisements
     */
    public void processReceived(byte[] frame, int rssi)
    {
        if (!started)
        {
            return;
        }
        Packet packet = decode(frame, rssi);
        if (packet == null)
        {
            return;
        }
        if (packet.getType() == Packet.PacketType.MASP)
        {
            MaspHandler.getInstance().dispatchReceived(packet);
        }
        else if (!BluetoothDataModel.handleReceived(packet, McpHandler.getInstance().clientHandler))
        {
            // Data is passed on at once, whatever request may be waiting for the same device;
            // everything else goes to the device's state machine.
            McpHandler.getInstance().dispatchReceived(packet);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Packets for the command classes

    /**
     * A new MCP packet of the given length with source, destination and opcode in its header.
     */
    Packet createPacket(int length, byte opcode, int sourceId, int destId)
    {
        Packet packet = new Packet(Packet.PacketType.MCP, length);
        packet.writeInt(sourceId, 3, 2, true);
        packet.writeInt(destId, 5, 2, true);
        packet.setPayloadByte(opcode, 7);
        return packet;
    }

    int getSourceId()
    {
        return TimeSource.getInstance().getSourceId();
    }

    /** The sequence byte of the next acknowledged command. */
    byte nextSequence()
    {
        return (byte) sequence.incrementAndGet();
    }

    /** Sends a packet without waiting for an answer. */
    void sendPacket(Packet packet)
    {
        McpHandler.getInstance().forwardPacket(packet);
    }

    /**
     * Sends a packet and waits for the answer with the given opcode. The answer is passed to the
     * client handler as the message registered for that opcode.
     */
    int sendForAck(Packet packet, int expectedOpcode)
    {
        return McpHandler.getInstance().sendRequest(packet, expectedOpcode);
    }

    /**
     * Sends a packet and waits for the answer of the device, which is passed to the client handler
     * as message {@code msgCode}.
     */
    int sendForResponse(Packet packet, int stateId, Bundle stateData, int msgCode)
    {
        return McpHandler.getInstance().sendRequest(packet, stateId, stateData, msgCode);
    }

    /** Sends a packet and waits for the answer with the given opcode and sub-opcode. */
    int sendForSubopAck(Packet packet, byte opcode, byte subop)
    {
        return McpHandler.getInstance().sendRequest(packet, opcode, subop);
    }

    // ---------------------------------------------------------------------------------------------
    // Bearer

    void requestScanning(boolean lowLatency)
    {
        MeshBearer current = bearer;
        if (current != null)
        {
            current.requestScanning(lowLatency);
        }
    }

    /** Encodes a packet and hands it to the bearer. */
    void transmit(Packet packet)
    {
        MeshBearer current = bearer;
        if (current == null)
        {
            Log.w(TAG, "No bearer, packet dropped.");
            return;
        }
        byte[] frame;
        try
        {
            frame = encode(packet);
        }
        catch (McpException | RuntimeException ex)
        {
            // No network key yet.
            Log.e(TAG, "Packet not sent: " + ex);
            return;
        }
        current.bearerSend(frame);
    }

    /**
     * The frame a packet travels as on the bearer. MCP packets get the next header sequence number
     * first.
     */
    byte[] encode(Packet packet) throws McpException
    {
        byte[] body = packet.copyPayload();
        byte[] micKey;
        if (packet.getType() == Packet.PacketType.MASP)
        {
            MaspHandler.getInstance().processRawPayload(body);
            micKey = MASP_MIC_KEY;
        }
        else
        {
            ByteUtils.writeInt(packetSequence.incrementAndGet() & 0xFFFFFF, body, 0, 3, true);
            McpHandler.getInstance().processRawPayload(body);
            micKey = CryptoUtils.getStoredKey("NETKEY");
        }
        byte[] frame = Arrays.copyOf(body, body.length + MIC_LENGTH);
        System.arraycopy(mic(body, micKey), 0, frame, body.length, MIC_LENGTH);
        return frame;
    }

    /**
     * The packet a received frame holds, or null if its check value matches neither key or it
     * cannot be decoded.
     */
    Packet decode(byte[] frame, int rssi)
    {
        if (frame == null || frame.length <= MIC_LENGTH)
        {
            return null;
        }
        byte[] body = Arrays.copyOf(frame, frame.length - MIC_LENGTH);
        byte[] check = Arrays.copyOfRange(frame, frame.length - MIC_LENGTH, frame.length);
        try
        {
            if (CryptoUtils.hasStoredKey("NETKEY")
                    && Arrays.equals(check, mic(body, CryptoUtils.getStoredKey("NETKEY"))))
            {
                byte[] clear = McpHandler.getInstance().decryptPayload(body);
                return new Packet(Packet.PacketType.MCP, clear, rssi);
            }
            if (Arrays.equals(check, mic(body, MASP_MIC_KEY)))
            {
                byte[] clear = MaspHandler.getInstance().decryptPayload(body);
                return new Packet(Packet.PacketType.MASP, clear, rssi);
            }
        }
        catch (McpException ex)
        {
            Log.w(TAG, "Undecodable packet: " + ex.getMessage());
        }
        return null;
    }

    private static byte[] mic(byte[] body, byte[] key)
    {
        try
        {
            return CryptoUtils.computeHmac(body, key, MIC_LENGTH);
        }
        catch (InvalidKeyException ex)
        {
            throw new IllegalStateException("Invalid key.", ex);
        }
    }
}
