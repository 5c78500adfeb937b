package com.calterex.internal.mesh_le;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto helpers of the mesh: SHA-256 based hashes and HMACs, the AES key stream used to hide
 * keys and device ids during association, the two 24-byte key parts each side sends in the MASP
 * public key exchange, UUID hashing and the store of the network keys.
 */
public final class CryptoUtils
{
    /** Keys kept for the running mesh, by name ("NETKEY", "NETIV", ...). */
    private static final ConcurrentHashMap<String, byte[]> keyStore = new ConcurrentHashMap<>();

    /** The two 24-byte halves of the key material this side offers in the public key exchange. */
    private static final byte[] CONSTANT_A = Arrays.copyOf(sha256(getBytes("MASP key part A")), 24);
    private static final byte[] CONSTANT_B = Arrays.copyOf(sha256(getBytes("MASP key part B")), 24);

    private CryptoUtils()
    {
    }

    /**
     * The UTF-8 bytes of a string, or null for null.
     */
    public static byte[] getBytes(String text)
    {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    /** First 24-byte half of the local key material (a copy). */
    static byte[] getConstantA()
    {
        return CONSTANT_A.clone();
    }

    /** Second 24-byte half of the local key material (a copy). */
    static byte[] getConstantB()
    {
        return CONSTANT_B.clone();
    }

    /**
     * HMAC-SHA256 of data with the given key, cut to the first {@code length} bytes (at most 32).
     */
    static byte[] computeHmac(byte[] data, byte[] key, int length) throws InvalidKeyException
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(data), length);
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * SHA-256 of {@code first} followed by {@code second}, cut to the first {@code length} bytes.
     */
    static byte[] truncatedHash(byte[] first, byte[] second, int length)
    {
        MessageDigest digest = newDigest();
        digest.update(first);
        digest.update(second);
        return Arrays.copyOf(digest.digest(), length);
    }

    /**
     * XORs data with an AES-128 key stream made from the key and a label. The same call with the
     * same key and label undoes it, so sender and receiver both use this method.
     *
     * @param data the bytes to hide or reveal; not changed
     * @param key a 16-byte AES key
     * @param label what the bytes are ("DeviceID", "NetworkKey"); each label gives its own stream
     */
    static byte[] encryptWithKey(byte[] data, byte[] key, String label) throws InvalidKeyException
    {
        byte[] result = new byte[data.length];
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] counter = Arrays.copyOf(sha256(getBytes(label)), 16);
            for (int block = 0; block * 16 < data.length; block++)
            {
                counter[15] = (byte) block;
                byte[] stream = cipher.doFinal(counter);
                for (int i = block * 16; i < Math.min(data.length, block * 16 + 16); i++)
                {
                    result[i] = (byte) (data[i] ^ stream[i - block * 16]);
                }
            }
        }
        catch (InvalidKeyException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new IllegalStateException("AES key stream failed.", ex);
        }
        return result;
    }

    /**
     * The 16-byte key both sides of an association share, from the peer's 48 bytes of key material
     * and this side's own (constants A and B): SHA-256 of the two buffers' SHA-256 hashes, the
     * lower hash first, cut to 16 bytes. The order does not depend on which side is local, so both
     * sides reach the same key.
     */
    static byte[] deriveKeyFromBuffer(byte[] remoteKeyBuffer)
    {
        if (remoteKeyBuffer == null || remoteKeyBuffer.length != 48)
        {
            return null;
        }
        byte[] local = new byte[48];
        System.arraycopy(CONSTANT_A, 0, local, 0, 24);
        System.arraycopy(CONSTANT_B, 0, local, 24, 24);
        byte[] remoteHash = sha256(remoteKeyBuffer);
        byte[] localHash = sha256(local);
        // The lower hash goes first, so both sides hash the same 64 bytes.
        boolean remoteFirst = compareUnsigned(remoteHash, localHash) <= 0;
        return truncatedHash(remoteFirst ? remoteHash : localHash,
                remoteFirst ? localHash : remoteHash, 16);
    }

    /**
     * A key kept under the given name (a copy).
     *
     * @throws IllegalStateException if no key of that name has been stored yet (e.g. no network
     *         pass phrase has been set)
     */
    static byte[] getStoredKey(String name)
    {
        byte[] key = keyStore.get(name);
        if (key == null)
        {
            throw new IllegalStateException("No key stored under " + name + ".");
        }
        return key.clone();
    }

    /** Whether a key is kept under the given name. */
    static boolean hasStoredKey(String name)
    {
        return keyStore.containsKey(name);
    }

    /** Keeps a copy of the key under the given name. */
    static void storeKey(String name, byte[] key)
    {
        keyStore.put(name, key.clone());
    }

    /**
     * Hash of a byte string (a UUID as sent on the air): the last 8 bytes of its SHA-256 read as a
     * big-endian long.
     *
     * @param bytes the bytes to hash
     * @param reverse whether to hash the bytes in reverse order
     * @param hash31 whether to keep only the low 31 bits
     */
    public static long hashBytes(byte[] bytes, boolean reverse, boolean hash31)
    {
        byte[] input = reverse ? ByteUtils.reversed(bytes) : bytes;
        byte[] hash = sha256(input);
        long value = ByteUtils.readLong(hash, hash.length - 8, 8, false);
        return hash31 ? (value & 0x7FFFFFFFL) : value;
    }

    /**
     * Hash of a UUID's 16 bytes, the same as {@link #hashBytes(byte[], boolean, boolean)}.
     */
    static long hashUuid(byte[] uuidBytes, boolean reverse, boolean hash31)
    {
        return hashBytes(uuidBytes, reverse, hash31);
    }

    private static int compareUnsigned(byte[] a, byte[] b)
    {
        for (int i = 0; i < Math.min(a.length, b.length); i++)
        {
            int diff = (a[i] & 0xFF) - (b[i] & 0xFF);
            if (diff != 0)
            {
                return diff;
            }
        }
        return a.length - b.length;
    }

    private static byte[] sha256(byte[] input)
    {
        return newDigest().digest(input);
    }

    private static MessageDigest newDigest()
    {
        try
        {
            return MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
