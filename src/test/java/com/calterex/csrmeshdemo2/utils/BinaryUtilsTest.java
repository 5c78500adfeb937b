package com.calterex.csrmeshdemo2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The byte layouts of the app's mesh payloads: hex strings, little-endian numbers, bit flags. */
public class BinaryUtilsTest {

    @Test
    public void hexStringsRoundTrip() {
        byte[] payload = {0x0a, (byte) 0xff, 0x10, 0x00};
        assertEquals("0aff1000", BinaryUtils.bytesToHexString(payload));
        assertArrayEquals(payload, BinaryUtils.hexStringToBytes("0AfF1000"));
        assertArrayEquals(new byte[]{0x0a, 0x01}, BinaryUtils.hexStringToBytes("a01"));
    }

    @Test
    public void littleEndianNumbersRoundTrip() {
        // colour temperature as scenes send it: low byte, then high byte
        int kelvin = 6500;
        byte[] sent = {(byte) BinaryUtils.takeIntByte(kelvin, 0), (byte) BinaryUtils.takeIntByte(kelvin, 1)};
        assertArrayEquals(new byte[]{0x64, 0x19}, sent);
        // battery balance as DeviceEditFragment reads it back: L, H, 0, 0
        assertEquals(kelvin, BinaryUtils.byteArray2Int(new byte[]{sent[0], sent[1], 0, 0}));
        assertEquals(0xfffe, BinaryUtils.byteArray2Int(new byte[]{(byte) 0xfe, (byte) 0xff}));
        assertEquals(-2, BinaryUtils.byteArray2Int(BinaryUtils.int2BytesByLH(-2)));
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, BinaryUtils.int2BytesByLH(0x12345678));
    }

    @Test
    public void repeatDaysBitsRoundTrip() {
        byte days = 0;
        days = BinaryUtils.combine(days, 0);
        days = BinaryUtils.combine(days, 7);
        assertEquals((byte) 0x81, days);
        assertEquals(1, BinaryUtils.takeByteBit(days, 7));
        assertEquals(0, BinaryUtils.takeByteBit(days, 3));
    }
}
