package com.calterex.internal.mesh_le;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The mesh packets carry little-endian fields: what is written reversed must read back the same. */
public class ByteUtilsTest {

    @Test
    public void littleEndianFieldsRoundTrip() {
        byte[] packet = new byte[6];
        ByteUtils.writeInt(0x1234, packet, 1, 2, true);
        assertArrayEquals(new byte[]{0, 0x34, 0x12, 0, 0, 0}, packet);
        assertEquals(0x1234, ByteUtils.readInt(packet, 1, 2, true));
        assertEquals(0x3412, ByteUtils.readInt(packet, 1, 2, false));
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void anIntLongerThanFourBytesIsRefused() {
        ByteUtils.readInt(new byte[8], 0, 5, false);
    }
}
