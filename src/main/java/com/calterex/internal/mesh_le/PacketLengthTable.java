/*
 * Holds a package-visible lookup from packet identifiers to integer length values, filled once by
 * the static initializer when the class is first loaded. An identifier is either one byte used
 * directly as an int key, or an opcode byte plus a sub-tag byte that packKey folds into a 16-bit
 * key. Callers read the shared lengthMap and must build two-byte keys with the same packKey so
 * they match what the initializer stored.
 */
package com.calterex.internal.mesh_le;

import java.util.HashMap;

final class PacketLengthTable {

    /**
     * Shared by every user of the class and filled here during class initialization; looking up an
     * unlisted key gets null from HashMap rather than a default length, so callers must handle the
     * absent case.
     */
    static final HashMap<Integer, Integer> lengthMap = new HashMap<Integer, Integer>();

    static {
        // Single-byte identifiers are stored as their plain value, all within 0x00–0x7F here, so
        // they can never clash with packed keys, whose high byte is 0x81 or above.
        lengthMap.put(0x50, 10);
        lengthMap.put(0x51, 10);
        lengthMap.put(0x52, 9);
        lengthMap.put(0x53, 13);
        lengthMap.put(0x54, 13);
        lengthMap.put(0x55, 13);
        lengthMap.put(0x56, 10);
        lengthMap.put(0x30, 11);
        lengthMap.put(0x31, 9);
        lengthMap.put(0x32, 8);
        lengthMap.put(0x33, 9);
        lengthMap.put(0x34, 11);
        lengthMap.put(0x35, 9);

        // Two-byte identifiers go through packKey, so opcode 0x84 with tag 0x00 becomes key 0x8400
        // (33792).
        lengthMap.put(packKey((byte) 0x84, (byte) 0x00), 13);
        lengthMap.put(packKey((byte) 0x84, (byte) 0x01), 11);
        lengthMap.put(packKey((byte) 0x83, (byte) 0x00), 10);
        lengthMap.put(packKey((byte) 0x83, (byte) 0x01), 12);
        lengthMap.put(0x60, 15);
        lengthMap.put(0x62, 10);
        lengthMap.put(0x63, 18);
        lengthMap.put(0x64, 9);
        lengthMap.put(0x65, 14);
        lengthMap.put(0x66, 8);
        lengthMap.put(0x66, 8);
        lengthMap.put(0x67, 13);
        lengthMap.put(0x68, 9);
        lengthMap.put(packKey((byte) 0x81, (byte) 0x00), 16);
        lengthMap.put(packKey((byte) 0x81, (byte) 0x01), 10);
        lengthMap.put(packKey((byte) 0x81, (byte) 0x02), 16);
        lengthMap.put(0x03, 11);
        lengthMap.put(0x04, 16);
        lengthMap.put(0x05, 18);
        lengthMap.put(0x06, 16);
        lengthMap.put(0x07, 9);
        lengthMap.put(0x08, 16);
        lengthMap.put(0x09, 9);
        lengthMap.put(0x0A, 17);
        lengthMap.put(0x0B, 10);
        lengthMap.put(0x0C, 12);
        lengthMap.put(0x12, 12);
        lengthMap.put(0x13, 9);
        lengthMap.put(0x14, 12);
        lengthMap.put(0x70, 10);
        lengthMap.put(0x71, 11);
        lengthMap.put(0x72, 10);
        lengthMap.put(0x73, 9);
        lengthMap.put(0x00, 1);
        lengthMap.put(0x02, 6);

        lengthMap.put(0x1A, 18);
        lengthMap.put(packKey((byte) 0xEF, (byte) 0x10), 18);
        lengthMap.put(packKey((byte) 0xEF, (byte) 0x11), 18);
        lengthMap.put(packKey((byte) 0xEF, (byte) 0x40), 2);
        lengthMap.put(packKey((byte) 0xEF, (byte) 0x42), 2);
        lengthMap.put(0x78, 9);
        lengthMap.put(0x79, 17);
        lengthMap.put(0x7A, 9);
        lengthMap.put(0x7B, 9);

        lengthMap.put(0x0D, 10);
        lengthMap.put(0x0E, 11);
        lengthMap.put(0x0F, 14);
        lengthMap.put(0x10, 11);
        lengthMap.put(0x11, 14);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x00), 10);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x01), 11);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x02), 15);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x03), 16);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x04), 17);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x05), 18);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x06), 14);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x07), 10);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x08), 18);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x09), 17);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x0A), 13);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x0B), 12);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x0C), 10);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x0D), 10);
        lengthMap.put(packKey((byte) 0x8A, (byte) 0x0E), 10);
        lengthMap.put(packKey((byte) 0x82, (byte) 0x00), 14);
        lengthMap.put(packKey((byte) 0x82, (byte) 0x01), 15);
        lengthMap.put(packKey((byte) 0x89, (byte) 0x00), 10);
        lengthMap.put(packKey((byte) 0x89, (byte) 0x01), 11);
        lengthMap.put(packKey((byte) 0x89, (byte) 0x02), 9);
        lengthMap.put(packKey((byte) 0x89, (byte) 0x03), 10);
        lengthMap.put(packKey((byte) 0x89, (byte) 0x04), 10);
        lengthMap.put(packKey((byte) 0x89, (byte) 0x05), 11);
        lengthMap.put(packKey((byte) 0x89, (byte) 0x06), 10);

        lengthMap.put(packKey((byte) 0xEF, (byte) 0x30), 17);
        lengthMap.put(0x69, 9);
        lengthMap.put(0x6A, 9);
        lengthMap.put(0x6B, 9);
        lengthMap.put(0x6C, 8);
        lengthMap.put(0x6D, 17);
        lengthMap.put(0x6E, 9);
        lengthMap.put(0x6F, 9);

        lengthMap.put(0x20, 11);
        lengthMap.put(0x21, 9);
        lengthMap.put(0x22, 12);
        lengthMap.put(0x23, 11);
        lengthMap.put(0x24, 12);
        lengthMap.put(0x25, 12);
        lengthMap.put(0x26, 11);
        lengthMap.put(0x27, 11);
        lengthMap.put(0x28, 12);
        lengthMap.put(0x29, 10);
        lengthMap.put(0x75, 11);
        lengthMap.put(0x76, 9);
        lengthMap.put(0x77, 11);

        lengthMap.put(0x7F, 16);

        lengthMap.put(packKey((byte) 0xEF, (byte) 0x02), 13);

        lengthMap.put(packKey((byte) 0xEF, (byte) 0x03), 18);

        // Insertion order does not matter in a hash map, so tag 0x05 may be stored before 0x04
        // without changing any lookup.
        lengthMap.put(packKey((byte) 0xEF, (byte) 0x05), 17);

        lengthMap.put(packKey((byte) 0xEF, (byte) 0x04), 16);

        lengthMap.put(0x41, 9);
        lengthMap.put(0x40, 18);
        lengthMap.put(0x42, 18);
        lengthMap.put(0x43, 13);
        lengthMap.put(0x44, 11);
        lengthMap.put(0x45, 17);
        lengthMap.put(0x46, 6);
        lengthMap.put(0x47, 8);
        lengthMap.put(0x48, 17);

    }

    // Combines two bytes into a 16-bit lookup key.
    static int packKey(byte opCode, byte opTag) {
        // Java sign-extends both bytes to int before shifting. For opcode 0x84 the shift gives
        // 0xFFFF8400, and OR-ing tag 0x01 gives 0xFFFF8401. The tag must be below 0x80, since a
        // negative tag would sign-extend to 0xFFFFFFxx and overwrite the opcode byte with ones;
        // every tag in this table meets that.
        int key = opCode << 8 | opTag;

        // Masking drops the sign-extended upper bits, so 0xFFFF8401 becomes 0x8401 (33793). The
        // result always lies in 0–65535 and equals the two bytes read as unsigned.
        return key & 0xFFFF;
    }
}
