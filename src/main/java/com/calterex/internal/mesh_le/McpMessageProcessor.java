package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This final class is for keeping track of and constructing message Bundles for the registered
 * MCP opcodes.
 */
final class McpMessageProcessor
{
    /**
     * Keys are unsigned opcodes. One-byte opcodes map to 0 to 255 and two-byte opcodes to hi << 8
     * | lo. Registering a key again replaces the earlier processor.
     */
    private static HashMap<Integer, McpMessageProcessor> registry = new
            HashMap<Integer, McpMessageProcessor>();

    static McpMessageProcessor registerOneByte(byte opcode, int msgWhat)
    {
        McpMessageProcessor mp = new McpMessageProcessor();
        // Holds msgWhat, the Message.what the handler receives, not the wire opcode.
        mp.opcode = msgWhat;
        mp.minLength = 8;   // All MCP packets must be at least this long (header)
        registry.put(opcode & 0xFF, mp);
        return mp;
    }

    static McpMessageProcessor registerTwoBytes(byte opcodeHi, byte opcodeLo,
                                                int msgWhat)
    {
        McpMessageProcessor mp = new McpMessageProcessor();
        mp.opcode = msgWhat;
        mp.minLength = 8;   // All MCP packets must be at least this long (header)
        // Masking stops sign extension. Without it (byte) 0x8a would become -118 and the key would
        // be wrong. With it, 0x8a, 0x0c gives 0x8a0c.
        registry.put((opcodeHi & 0xFF) << 8 | opcodeLo & 0xFF, mp);
        return mp;
    }

    static McpMessageProcessor find(int opcode) {
        return registry.get(opcode);
    }

    /**
     * Receive a MCP packet and pass it to the processor registered for its opcode.
     *
     * @param opcode The MCP opcode of the packet.
     * @param handler The recipient, where messages will be sent.
     * @param meshId The request id obtained when the MCP packet was sent.
     * @param mcpPacket The wrapped MCP packet body.
     * @return True if a processor is registered and the packet is long enough.
     */
    static boolean dispatch(int opcode, Handler handler, int meshId, Packet mcpPacket) {
        // Unregistered opcodes return false without logging.
        if (registry.containsKey(opcode)) {
            McpMessageProcessor mp = registry.get(opcode);

            // minLength is 8 plus the sum of the added field lengths. For example, fields of 2 and
            // 4 bytes need 14.
            if (mcpPacket.getPayloadLength() < mp.minLength) {
                Log.e("McpMessageProcessor", "MCP packet with opcode " +
                        String.format("0x%x", opcode) +
                        " is too short");
                return false;
            }

            registry.get(opcode).sendToHandler(handler, meshId, mcpPacket);
            return true;
        }
        return false;
    }

    /**
     * Returns this so fields can be chained. Each field raises the minimum length by its own
     * length.
     */
    McpMessageProcessor addField(FieldType type, int offset, int length,
                                 String name)
    {
        fields.add(new FieldSpec(type, offset, length, name));
        minLength += length;
        return this;
    }

    void sendToHandler(Handler recipient, int meshId, Packet mcpPacket)
    {
        Message m = recipient.obtainMessage(opcode);
        if (fields.size() >= 0) {
            Bundle responseName = new Bundle();
            // Source and destination ids are 2-byte fields at offsets 3 and 5, inside the 8-byte
            // minimum.
            int deviceId = mcpPacket.readInt(3, 2, true);
			responseName.putInt("DeviceIdSrc", deviceId);
            responseName.putInt("DESTDEVICEID", mcpPacket.readInt(5,2,true));
            responseName.putInt("MESHREQUESTID", meshId);

            for (FieldSpec fs: fields) {
                switch (fs.type) {
                    case INT:
                        // fs.enabled is passed as the byte-order mode and is always true in this
                        // class.
                        responseName.putInt(fs.name, mcpPacket.readInt(fs.offset, fs.length,
                                fs.enabled));
                        break;
                    case LONG:
                        responseName.putLong(fs.name, mcpPacket.readLong(fs.offset, fs.length,
                                fs.enabled));
                        break;
                    case BYTE_ARRAY:
                        responseName.putByteArray(fs.name, mcpPacket.readBytes(fs.offset,
                                fs.length, fs.enabled));
                        break;
                    case BYTE:
                        // BYTE and BOOLEAN read one byte at the offset whatever length was
                        // declared.
                        responseName.putByte(fs.name, mcpPacket.getPayloadByte(fs.offset));
                        break;
                    case BOOLEAN:
                        // The byte is signed, so only 0x01 to 0x7F give true. 0x80 to 0xFF and 0
                        // give false.
                        responseName.putBoolean(fs.name, mcpPacket.getPayloadByte(fs.offset) > 0);
                        break;
                    default:
                        break;
                }
            }
            m.setData(responseName);
        }
        m.sendToTarget();
    }

    private int opcode;
    private int minLength;

    int getOpcode()
    {
        return opcode;
    }

    enum FieldType {
        UNKNOWN,
        INT,
        LONG,
        BYTE_ARRAY,
        BYTE,
        BOOLEAN
    }

    /**
     * Not static, so each spec holds a reference to its processor.
     */
    private class FieldSpec {
        public FieldType type;
        public int offset;
        public int length;
        public String name;

        public boolean enabled = true;

        public FieldSpec(FieldType type, int offset, int length, String name) {
            this.type = type;
            this.offset = offset;
            this.length = length;
            this.name = name;
        }
    }

    private ArrayList<FieldSpec> fields;

    McpMessageProcessor()
    {
        fields = new ArrayList<FieldSpec>();
    }
}
