package com.calterex.ixteno;

import com.calterex.internal.mesh_le.ByteUtils;
import com.calterex.internal.mesh_le.CryptoUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every input to the derivation is a constant, so every call yields the same UUID string.
 */
final class NetKeyDeriver
{
    /** Mesh profile ID. */
    private final static String PROFILE_ID = "NETKEY";

    /** HMAC key. */
    private static final byte[] hmacKey = new byte[]
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Derive a mesh network key.
     *
     * @return            UUID, null if a derivation error occurs.
     */
    static String deriveNetKeyUuid()
    {
        // Stays null if the profile bytes or the HMAC cannot be produced.
        String uuid = null;

        byte[] protocolInfo = CryptoUtils.getBytes(PROFILE_ID);
        if (protocolInfo != null)
        {
            try
            {            
                byte[] netKey = hmacTruncated(protocolInfo, hmacKey, 16);
                // Exactly 16 bytes are needed to fill the 8-4-4-4-12 hex groups, 36 characters in
                // all. %02x on a byte prints its unsigned value, so -1 becomes "ff".
                if (netKey != null && netKey.length == 16)
                {
                    // Convert the key to a UUID.
                    uuid = String.format(
                            "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                            netKey[0], netKey[1], netKey[2], netKey[3],
                            netKey[4], netKey[5],
                            netKey[6], netKey[7],
                            netKey[8], netKey[9],
                            netKey[10], netKey[11], netKey[12], netKey[13], netKey[14], netKey[15]);
                }
            }
            catch (InvalidKeyException ex) {}
        }

        return uuid;
    }

    /**
     * Compute HMAC_SHA256 for a message and secret key, returning the
     * requested number of bytes in little-endian order.
     *
     * @param msg      Message to authenticate.
     * @param key      Secret key.
     * @param numBytes Number of bytes to read from digest.
     * @return         Little-endian HMAC truncated to number of required bytes.
     */
    private static byte[] hmacTruncated(byte[] msg, byte[] key, int numBytes) throws InvalidKeyException
    {
        byte[] out = new byte[numBytes];
        Mac mac;
        try
        {
            mac = Mac.getInstance("HmacSHA256");
        }
        catch (NoSuchAlgorithmException ex) { return null; }
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        byte[] hmac = mac.doFinal(msg);          // Hash the msg with sha256
        // Keeps the last numBytes of the 32-byte SHA-256 digest. With numBytes 16 it copies bytes
        // 16 to 31, and a value over 32 would throw.
        System.arraycopy(hmac, hmac.length - numBytes, out, 0, numBytes);
        // After the reversal, out[0] holds the digest's final byte.
        ByteUtils.reverse(out);

        return out;
    }
}
