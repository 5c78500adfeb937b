package com.calterex.internal.mesh.client.api.common;

import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.modes.CCMBlockCipher;
import org.spongycastle.crypto.params.AEADParameters;
import org.spongycastle.crypto.params.KeyParameter;

/**
 * Helpers for hex conversion, HMAC-SHA256 and AES-CCM encryption.
 */
public final class EncryptionUtils {

	private static final String LOG_TAG = "EncryptionUtils";	
	/**
	 * Length of the nonce tail. encryptData accepts only an authNonce of exactly this size, and
	 * getIvLen exposes it to callers.
	 */
	private static int iv_length = 9;
	
	/**
	 * Converts the passed string to a byte array. For example, the string <em>"7f00"</em>
	 * is converted to an array holding <em>0x7f, 0x00</em>.
	 * 
	 * @param string string to be converted. Must be in a human-readable format with 2 characters per byte.
	 * @return the corresponding byte array.
	 */
	public static byte[] hexStringToByteArray(final String string) {
		// The input needs two characters per byte, so its length must be even. With an odd length
		// the last step reads past the end and throws. Example: "7f00" gives {0x7f, 0x00}.
		byte[] data = new byte[string.length() / 2];

		for (int i = 0; i < string.length(); i += 2) {

			data[i / 2] = (byte) ((Character.digit(string.charAt(i), 16) << 4)
					+ Character.digit(string.charAt(i + 1), 16));
		}

		return data;
	}
	
	/**
	 * Generate a HMAC from the given message and key by using the HmacSHA256 algorithm.
	 * @param keyBytes The HMAC key
	 * @param messageBytes The message to generate a HMAC for
	 * @return a byte array containing the HMAC, or null on error
	 */
	public static byte[] hmacSHA256(byte[] keyBytes, byte[] messageBytes) {
		final String ALGORITHM = "HmacSHA256";
		
		try {
			Mac hMac = Mac.getInstance(ALGORITHM);

			hMac.init(new SecretKeySpec(keyBytes, ALGORITHM));
			return hMac.doFinal(messageBytes);
			
		} catch(Exception exception) {
			System.out.println(exception.toString());
			
			// Any failure returns null instead of throwing. The error goes to standard output, not
			// the Android log.
			return null;
		}		
	}

	/**
	 * Encrypts or decrypts data with AES-CCM using a 4-byte MAC.
	 * @param encrypt Whether or not to encrypt (otherwise perform decryption).
	 * @param data Data to be processed.
	 * @param key 16-byte encryption key.
	 * @param offset value whose low three bytes start the nonce; must be positive.
	 * @param authNonce 9-byte nonce appended to the offset bytes.
	 * @return the resulting ciphertext or plaintext. Returns null if the parameters are not valid or in case
	 * of errors.
	 */
	public static byte[] encryptData(boolean encrypt,
									 final byte[] data, 
									 final byte[] key, 
									 final int offset, 
									 final byte[] authNonce) {
		
		byte[] retVal = null;
		
		try {			
			// The offset must be positive even though only its low three bytes are used.
			if ((data != null) && (data.length > 0) &&
				(key != null) && (key.length == 16) &&
				(authNonce != null) && (authNonce.length == iv_length) && (offset > 0)) {
					
				CCMBlockCipher cipher = new CCMBlockCipher(new AESEngine());
				
				/* Format the nonce */
				byte[] aesNonce = new byte[12];
				// Nonce layout: the offset's low three bytes in little-endian order, then
				// authNonce at index 12 - 9 = 3. Example: offset 0x010203 gives 03 02 01 followed
				// by the nine nonce bytes. Bits above 24 are dropped.
				aesNonce[0] = (byte) (offset & 0x000000FF);
				aesNonce[1] = (byte) ((offset & 0x0000FF00) >> Byte.SIZE);
				aesNonce[2] = (byte) ((offset & 0x00FF0000) >> (2 * Byte.SIZE));
				System.arraycopy(authNonce, 0, aesNonce, 12 - iv_length, iv_length);
		        
				/* Initialise the response */
				byte[] output;
				if (encrypt) {
					// The 32-bit MAC adds 4 bytes on encrypt and removes 4 on decrypt. Decrypt
					// input shorter than 4 bytes makes a negative array size, which is caught
					// below and returns null.
					output = new byte[data.length + 4];
				}
				else {
					output = new byte[data.length - 4];
				}
								
				/* 
				 * Initialise the BouncyCastle classes
				 */
				KeyParameter myKey = new KeyParameter(key);					
				cipher.init(encrypt, new AEADParameters(myKey, 32, aesNonce, null));				
				// doFinal writes the tail after the bytes processBytes reported. On decrypt it
				// checks the tag, and a mismatch throws, is caught below and returns null.
				cipher.doFinal(output, cipher.processBytes(data, 0, data.length, output, 0));
				retVal = output;
			}
			else {
				Log.d(LOG_TAG, "Invalid parameters for encryption, unable to encrypt");
			}
		}
		catch(Exception exception) {
			Log.d(LOG_TAG, "Exception in encryption: " + exception.toString());
		}
		
		return retVal;
	}

	public static int getIvLen() {
		return iv_length;
	}
}
