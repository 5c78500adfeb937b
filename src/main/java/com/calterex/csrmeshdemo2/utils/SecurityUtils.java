package com.calterex.csrmeshdemo2.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decryption of the place database a gateway keeps for its mesh.
 */
public class SecurityUtils {

    private static final int IV_LENGTH = 16;

    /**
     * The UTF-8 text of data encrypted with AES-256/CBC/PKCS5 under the SHA-256 of key (the mesh
     * id): data is the 16-byte IV followed by the cipher text. Throws when data is shorter than
     * an IV or does not decrypt under this key.
     */
    public static String aesDecrypt(String key, byte[] data) throws GeneralSecurityException {
        if (data == null || data.length <= IV_LENGTH) {
            throw new GeneralSecurityException("No encrypted data");
        }
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
