/*
 * Holds one packet as a byte payload plus metadata (type, source id, timestamp, flags, option, id,
 * ttl and an ordering sequence), and lets it cross component boundaries as an Android Parcelable.
 * The three direct constructors stamp the source id and timestamp from the TimeSource singleton,
 * and two of them draw ids from one shared counter. The parcel path restores every parcelled field
 * as written. Byte-level reads and writes go to ByteUtils at given payload offsets, and packets
 * order among themselves by sequence alone.
 */
package com.calterex.internal.mesh_le;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

final class Packet implements Parcelable, Comparable
{
    /**
     * Android uses CREATOR to rebuild Packets from a Parcel. It delegates to the Parcel
     * constructor and to a plain array allocation.
     */
    public static final Parcelable.Creator<Packet> CREATOR = new Parcelable.Creator<Packet>()
    {
        /**
         * Create a Packet from a parcel.
         */
        @Override
        public Packet createFromParcel(Parcel in)
        {
            return createPacket(in);
        }

        public Packet createPacket(Parcel in)
        {
            return new Packet(in);
        }

        /**
         * Create a new array of Packets.
         */
        @Override
        public Packet[] newArray(int arg)
        {
            return newPacketArray(arg);
        }

        public Packet[] newPacketArray(int arg)
        {
            return new Packet[arg];
        }
    };

    /**
     * Shared by every Packet in the process. incrementAndGet makes the first id 1 and keeps
     * counter ids distinct across threads, while the constructor that takes an explicit id can
     * hold any value.
     */
    private static AtomicLong idCounter = new AtomicLong(0);
    /**
     * The type of packet to be transmitted (MTL, MASP or MCP).
     */
    private PacketType type;
    /**
     * The packet data.
     */
    private byte[] payload;
    private int sourceId;
    /**
     * Packet-specific flags.
     */
    private int flags;
    private long timestamp;
    private int option;
    private long id;
    /**
     * -1 means no TTL has been set. setTtl accepts only 0 to 255, and decrementTtl leaves -1
     * unchanged.
     */
    private int ttl = -1;

    public enum PacketType {
        UNKNOWN,
        MTL,
        MASP,
        MCP
    }

    Packet(Parcel in)
    {
        // Fields must be read in exactly the order writeToParcel writes them. The type is stored
        // as its ordinal, so reordering PacketType would decode a parcel as the wrong type, and an
        // out-of-range ordinal throws ArrayIndexOutOfBoundsException. sequence is not parcelled,
        // so a rebuilt packet has -1.
        type = Packet.PacketType.values()[in.readInt()];
        payload = in.createByteArray();
        sourceId = in.readInt();
        timestamp = in.readLong();
        flags = in.readInt();
        id = in.readLong();
        option = in.readInt();
        ttl = in.readInt();
    }

    Packet(PacketType packetType, int payloadLength)
    {
        type = packetType;
        // The payload starts zero-filled at the requested length; flags are 0 and option keeps its
        // default of 0.
        payload = new byte[payloadLength];
        sourceId = TimeSource.getInstance().getSourceId();
        timestamp = TimeSource.getInstance().getTimestamp();
        flags = 0;
        id = idCounter.incrementAndGet();
    }

    Packet(PacketType packetType, byte [] packetPayload, int packetFlags)
    {
        type = packetType;

        payload = new byte[packetPayload.length];
        // Copies the caller's array, so later changes to that array do not alter this packet.
        System.arraycopy(packetPayload, 0, payload, 0, packetPayload.length);
        sourceId = TimeSource.getInstance().getSourceId();
        timestamp = TimeSource.getInstance().getTimestamp();
        flags = packetFlags;
        id = idCounter.incrementAndGet();
    }

    Packet(PacketType packetType, byte [] packetPayload, int packetFlags, byte packetOpt, long pid)
    {
        type = packetType;

        payload = new byte[packetPayload.length];
        System.arraycopy(packetPayload, 0, payload, 0, packetPayload.length);
        sourceId = TimeSource.getInstance().getSourceId();
        timestamp = TimeSource.getInstance().getTimestamp();
        flags = packetFlags;
        // The byte is sign-extended, so an option of (byte) 0x80 is stored as -128. The id is
        // taken as given, and the shared counter does not advance.
        option = packetOpt;
        id = pid;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here must mirror Packet(Parcel). The flags parameter holds Android's write
        // flags, so this.flags is needed to write the packet's own field.
        dest.writeInt(type.ordinal());
        dest.writeByteArray(payload);
        dest.writeInt(sourceId);
        dest.writeLong(timestamp);
        dest.writeInt(this.flags);
        dest.writeLong(id);
        dest.writeInt(option);
        dest.writeInt(ttl);
    }

    PacketType getType()
    {
        return type;
    }

    int getSourceId()
    {
        return sourceId;
    }

    void setSourceId(int deviceId)
    {
        sourceId = deviceId;
    }

    long getTimestamp()
    {
        return timestamp;
    }

    void setTimestamp(long time)
    {
        timestamp = time;
    }

    int getFlags()
    {
        return flags;
    }

    int getOption()
    {
        return option;
    }

    void setTtl(int setttl) throws IllegalArgumentException
    {
        // Values outside 0 to 255 throw IllegalArgumentException and leave ttl unchanged.
        if (setttl < 0 || setttl > 255)
        {
            throw new IllegalArgumentException("TTL out of range.");
        }
        ttl = setttl & 0XFF;
    }

    int getTtl()
    {
        return ttl;
    }

    long getId()
    {
        return id;
    }


    /**
     * Key used for ordering Packet objects.
     */
    private int sequence = -1;

    /**
     * @see Packet#sequence
     */
    void setSequence(int seq)
    {
        sequence = seq;
    }


    int decrementTtl()
    {
        // Counts down but never below 0, and an unset ttl of -1 stays -1. For example, a ttl of 1
        // returns 0, and a further call still returns 0.
        if (ttl > 0)
        {
            --ttl;
        }
        return ttl;
    }

    int getPayloadLength()
    {
        return payload.length;
    }

    void writePayloadBytes(byte [] fromBuffer, int fromOffset, int payloadOffset,
            int length)
    {
        // The payload has a fixed size, so a copy that runs past its end throws
        // IndexOutOfBoundsException instead of growing it.
        System.arraycopy(fromBuffer, fromOffset, payload, payloadOffset, length);
    }
    /**
     * This method makes a deep copy of the payload field.
     * @return A deep copy of the payload field.
     */
    byte [] copyPayload()
    {
        int arrayLen = payload.length;
        byte [] result = new byte [arrayLen];
        System.arraycopy(payload, 0, result, 0, arrayLen);
        return result;
    }

    void readPayloadBytes(int payloadOffset, byte [] toBuffer, int toOffset,
        int length)
    {
        System.arraycopy(payload, payloadOffset, toBuffer, toOffset, length);
    }

    byte getPayloadByte(int payloadOffset)
    {
        return payload[payloadOffset];
    }

    int readInt(int offset, int length, boolean mode)
    {
        return ByteUtils.readInt(payload, offset, length, mode);
    }

    long readLong(int offset, int length, boolean mode)
    {
        return ByteUtils.readLong(payload, offset, length, mode);
    }

    byte[] readBytes(int offset, int length, boolean mode)
    {
        return ByteUtils.copyBytes(payload, offset, length, mode);
    }

    void setPayloadByte(byte with, int payloadOffset)
    {
        payload[payloadOffset] = with;
    }

    void writeLong(long with, int offset, int length, boolean little)
    {
        ByteUtils.writeLong(with, payload, offset, length, little);
    }

    void writeInt(int with, int offset, int length, boolean little)
    {
        ByteUtils.writeInt(with, payload, offset, length, little);
    }

    void writeBytes(byte [] writeFrom, int fromOffset, int payloadOffset,
            int length, boolean little)
    {
        ByteUtils.copyInto(writeFrom, fromOffset, payload, payloadOffset, length,
                little);
    }

    /**
     * Orders packets by their sequence field.
     * @param obj the Packet to compare with
     * @return returns 1 if this field is larger, -1 if smaller and 0 if equal.
     */
    @Override
    public int compareTo(Object obj) {
        // The raw Comparable accepts any Object, so comparing with a non-Packet throws
        // ClassCastException.
        Packet comparePacket = (Packet) obj;
        return compareBySequence(comparePacket);
    }

    public int compareBySequence(Packet comparePacket) {
        // Packets whose sequence was never set all hold -1 and compare equal. Explicit comparisons
        // keep extreme sequence values from overflowing as a subtraction could.
        if (this.sequence > comparePacket.sequence) {
            return 1;
        } else if (this.sequence < comparePacket.sequence) {
            return -1;
        }
        return 0;
    }

}
