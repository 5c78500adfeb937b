package com.galnorex.mesh.utils;

/**
 * Hex text to bytes.
 */
public class HexUtils {

    /**
     * "A1B2" gives {0xA1, 0xB2}; blanks and colons are ignored, an odd digit count gets a leading 0.
     * Null or empty text gives null.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        String hex = hexString.replace(":", "").replace(" ", "").toUpperCase();
        if (hex.isEmpty()) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
