package com.calterex.internal.mesh_le;

import java.util.UUID;

/**
 * UUID hashing helpers.
 */
public final class UuidUtils
{
    private UuidUtils()
    {
    }

    /**
     * The bytes of a UUID in the order they travel in a MASP UUID advertisement: least significant
     * byte first.
     */
    static byte[] toWireBytes(UUID uuid)
    {
        byte[] bytes = new byte[16];
        ByteUtils.writeLong(uuid.getMostSignificantBits(), bytes, 0, 8, false);
        ByteUtils.writeLong(uuid.getLeastSignificantBits(), bytes, 8, 8, false);
        ByteUtils.reverse(bytes);
        return bytes;
    }

    /**
     * 31-bit hash of a UUID. It equals the hash the state machine computes from a received UUID
     * advertisement of the same device, so the two can be matched.
     */
    public static int hash31(UUID uuid)
    {
        return (int) CryptoUtils.hashBytes(toWireBytes(uuid), false, true);
    }

    /**
     * 64-bit hash of a UUID, computed the same way as {@link #hash31(UUID)}.
     */
    public static long hash64(UUID uuid)
    {
        return CryptoUtils.hashBytes(toWireBytes(uuid), false, false);
    }
}
