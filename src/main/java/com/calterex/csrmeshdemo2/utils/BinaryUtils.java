package com.calterex.csrmeshdemo2.utils;

/**
 * Byte, hex and bit helpers for the payloads the app sends to and reads from mesh devices.
 * Multi-byte numbers are little-endian (low byte first), as the devices use them.
 */
public class BinaryUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex digits per byte, no separators ("0a1bff"); "" for an empty array and
     * null for null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            hex[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }

    /**
     * The bytes of a hex string, two digits each, either case ("0A1bFF"). An odd count of digits
     * is read as if a leading 0 stood before them. Null or empty input gives null; a character
     * that is not a hex digit throws IllegalArgumentException.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Bit number bit (0 = least significant) of value, as 0 or 1.
     */
    public static byte takeByteBit(byte value, int bit) {
        return (byte) ((value >> bit) & 0x01);
    }

    /**
     * Byte number byteIndex (0 = least significant) of value, as 0 to 255.
     */
    public static int takeIntByte(int value, int byteIndex) {
        return (value >> (8 * byteIndex)) & 0xFF;
    }

    /**
     * The four bytes of value, low byte first.
     */
    public static byte[] int2BytesByLH(int value) {
        return new byte[]{
                (byte) (value & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF)
        };
    }

    /**
     * The number whose bytes, low byte first, are the given ones (at most four are read; fewer
     * leave the high bytes 0). Null or empty gives 0.
     */
    public static int byteArray2Int(byte[] bytes) {
        int value = 0;
        if (bytes != null) {
            for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
                value = (value << 8) | (bytes[i] & 0xFF);
            }
        }
        return value;
    }

    /**
     * value with bit number bit (0 = least significant) set.
     */
    public static byte combine(byte value, int bit) {
        return (byte) (value | (1 << bit));
    }
}
