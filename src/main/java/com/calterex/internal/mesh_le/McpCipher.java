/*
 * Encrypts or decrypts MCP packets with an AES key stream: the first five bytes stay in clear
 * text, and the rest are XORed with AES-ECB output of a vector built from header bytes and the
 * handler's nonce. XOR undoes itself, so both directions run the same path through processPacket.
 * That path returns a new array and never writes to the input.
 */
package com.calterex.internal.mesh_le;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class McpCipher
{
    static byte[] encryptPacket(byte[] packet, byte[] sessionKey) throws McpException
    {
        return processPacket(packet, sessionKey, true);
    }

    static byte[] decryptPacket(byte[] packet, byte[] sessionKey) throws McpException
    {
        return processPacket(packet, sessionKey, false);
    }

    /**
     * Encrypts or decrypts the payload of a copy of the given packet and returns that copy.
     */
    private static byte[] processPacket(byte[] packet, byte[] sessionKey, boolean encrypt) throws McpException
    {
        if( packet.length < 6 + 2 )
        {
            // the packet must hold at least the eight header bytes
            throw new McpException ("MCP header invalid.");
        }
        // The nonce comes from the shared handler, so the same nonce must be in effect when a
        // packet is decrypted as when it was encrypted.
        byte[] nonce = McpHandler.getInstance().getNonce();

        // Vector layout: bytes 0-2 come from packet[0..2], byte 3 stays zero, bytes 4-5 come from
        // packet[3..4], and the nonce starts at byte 6. With NoPadding the total length must be a
        // multiple of 16, so an 8-byte nonce gives one block.
        byte[] vector = new byte[ 6 + 2 + nonce.length ];
        System.arraycopy(packet, 0, vector, 0, 3);
        System.arraycopy(packet, 3, vector, 4, 2);
        System.arraycopy(nonce, 0, vector, 6, nonce.length);

        // skip the first five bytes of the packet
        int payloadPos = 5;
        byte[] payload = new byte[ packet.length - payloadPos ];
        System.arraycopy(packet, payloadPos, payload, 0, payload.length);

        byte[] enc = new byte[packet.length];
        System.arraycopy(packet, 0, enc, 0, enc.length);

        byte[] cipherBytes;
        if ( encrypt ) {
            cipherBytes = aesEncryptBlock( payload, sessionKey, vector );
        } else {
            cipherBytes = aesEncryptBlock( payload, sessionKey, vector ); // same for decryption!
        }
        if ( cipherBytes != null ) 
        {
            // XOR with the key stream is the whole cipher step.
            for( int i=0; i<payload.length; i++ )
            {
                payload[i] = (byte)( payload[i] ^ cipherBytes[i] );
            }
        } 
        else 
        {
            throw new McpException( "AES ECB encryption step failed." );
        }
        System.arraycopy(payload, 0, enc,  payloadPos, enc.length - payloadPos );

        return enc; 
    }

    private static byte[] aesEncryptBlock( byte[] payload, byte[] sessionKey, byte[] vector )
    {
        try {
            final Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            final SecretKey key = new SecretKeySpec(sessionKey, "AES");
            c.init(Cipher.ENCRYPT_MODE, key);
            // one block of key stream per 16 payload bytes, the block number in the vector's last byte
            byte[] stream = new byte[payload.length];
            // For example, a 35-byte payload runs blocks 0, 1 and 2, and the last block copies
            // only 3 bytes.
            for( int block=0; block*16<payload.length; block++ )
            {
                vector[vector.length - 1] = (byte) block;
                System.arraycopy(c.doFinal(vector), 0, stream, block*16, Math.min(16, payload.length - block*16));
            }
            return stream;
        } catch( Exception e ) {
            // Any failure, such as a bad key or vector length, becomes null, which processPacket
            // turns into an McpException.
            return null;
        }
    }
}
