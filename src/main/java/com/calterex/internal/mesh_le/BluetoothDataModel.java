package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Data model messages over the Bluetooth bearer: application data of any length.
 *
 * <ul>
 * <li>0x15 block: up to 13 data bytes, no answer.</li>
 * <li>0x16 acknowledged block: up to 12 data bytes and a sequence byte; the receiver answers
 * 0x17 (the sequence byte), message 201.</li>
 * <li>0x18 stream part: a 2-byte offset and up to 10 data bytes; 0x19 stream end: the 2-byte
 * total length and a sequence byte, answered by 0x17 like a block.</li>
 * </ul>
 *
 * <p>Data a device sends reaches the client handler as message 202 (a block), 203 (each stream
 * part) and 204 (the end of a stream, with the whole stream), each with "DeviceIdSrc" and
 * "DatagramOctets".</p>
 */
public final class BluetoothDataModel
{
    static final byte BLOCK = 0x15;
    static final byte BLOCK_ACK = 0x16;
    static final byte DATA_SENT = 0x17;
    static final byte STREAM = 0x18;
    static final byte STREAM_END = 0x19;

    private static final int MAX_BLOCK = 13;
    private static final int MAX_STREAM_PART = 10;

    /** Streams being received, by source device id. */
    private static final HashMap<Integer, ByteArrayOutputStream> streams = new HashMap<>();

    private BluetoothDataModel()
    {
    }

    /**
     * Sends data to a device or group: as one block when it fits, else as a stream.
     *
     * @param ack whether the receiver confirms the data (message 201)
     * @return the request id of the confirmation, or 0 without one
     */
    public static int sendData(int deviceId, byte[] data, boolean ack)
    {
        MeshService service = MeshService.getInstance();
        int src = service.getSourceId();
        if (data.length <= (ack ? MAX_BLOCK - 1 : MAX_BLOCK))
        {
            Packet pkt = service.createPacket(8 + data.length + (ack ? 1 : 0), ack ? BLOCK_ACK : BLOCK,
                    src, deviceId);
            pkt.writeBytes(data, 0, 8, data.length, false);
            if (ack)
            {
                pkt.setPayloadByte(service.nextSequence(), 8 + data.length);
                return service.sendForAck(pkt, DATA_SENT);
            }
            service.sendPacket(pkt);
            return 0;
        }
        if (data.length > 0xFFFF)
        {
            throw new IllegalArgumentException("Data longer than 65535 bytes.");
        }
        for (int offset = 0; offset < data.length; offset += MAX_STREAM_PART)
        {
            int length = Math.min(MAX_STREAM_PART, data.length - offset);
            Packet part = service.createPacket(10 + length, STREAM, src, deviceId);
            part.writeInt(offset, 8, 2, true);
            part.writeBytes(data, offset, 10, length, false);
            McpHandler.getInstance().queueForward(part);
        }
        Packet end = service.createPacket(ack ? 11 : 10, STREAM_END, src, deviceId);
        end.writeInt(data.length, 8, 2, true);
        if (ack)
        {
            end.setPayloadByte(service.nextSequence(), 10);
            return service.sendForAck(end, DATA_SENT);
        }
        McpHandler.getInstance().queueForward(end);
        return 0;
    }

    /**
     * Passes data a device sent to the handler; acknowledged data is confirmed.
     *
     * @return whether the packet was data
     */
    static boolean handleReceived(Packet pkt, Handler handler)
    {
        int op = pkt.getPayloadByte(7) & 0xFF;
        int length = pkt.getPayloadLength();
        int src = pkt.readInt(3, 2, true);
        switch (op)
        {
        case BLOCK:
            post(handler, 202, pkt, pkt.readBytes(8, length - 8, false));
            return true;
        case BLOCK_ACK:
            post(handler, 202, pkt, pkt.readBytes(8, length - 9, false));
            confirm(pkt);
            return true;
        case STREAM:
        {
            int offset = pkt.readInt(8, 2, true);
            byte[] part = pkt.readBytes(10, length - 10, false);
            synchronized (streams)
            {
                ByteArrayOutputStream stream = streams.get(src);
                if (stream == null || offset == 0)
                {
                    stream = new ByteArrayOutputStream();
                    streams.put(src, stream);
                }
                if (offset == stream.size())
                {
                    stream.write(part, 0, part.length);
                }
            }
            post(handler, 203, pkt, part);
            return true;
        }
        case STREAM_END:
        {
            byte[] whole;
            synchronized (streams)
            {
                ByteArrayOutputStream stream = streams.remove(src);
                whole = stream == null ? new byte[0] : stream.toByteArray();
            }
            post(handler, 204, pkt, whole);
            if (length > 10)
            {
                confirm(pkt);
            }
            return true;
        }
        default:
            return false;
        }
    }

    private static void post(Handler handler, int what, Packet pkt, byte[] octets)
    {
        Message msg = Message.obtain(handler, what);
        Bundle data = new Bundle();
        data.putInt("DeviceIdSrc", pkt.readInt(3, 2, true));
        data.putInt("DESTDEVICEID", pkt.readInt(5, 2, true));
        data.putByteArray("DatagramOctets", octets);
        msg.setData(data);
        msg.sendToTarget();
    }

    /** Answers acknowledged data with its sequence byte. */
    private static void confirm(Packet pkt)
    {
        MeshService service = MeshService.getInstance();
        Packet sent = service.createPacket(9, DATA_SENT, service.getSourceId(), pkt.readInt(3, 2, true));
        sent.setPayloadByte(pkt.getPayloadByte(pkt.getPayloadLength() - 1), 8);
        service.sendPacket(sent);
    }
}
