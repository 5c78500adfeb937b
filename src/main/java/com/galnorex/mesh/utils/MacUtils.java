package com.galnorex.mesh.utils;

/**
 * MAC address text.
 */
public class MacUtils {

    /**
     * Six bytes as a MAC "aa:bb:cc:dd:ee:ff" (lower case; callers upper-case it). Null when the
     * bytes are not a MAC.
     */
    public static String getBytesMac(byte[] bytes) {
        if (bytes == null || bytes.length != 6) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
