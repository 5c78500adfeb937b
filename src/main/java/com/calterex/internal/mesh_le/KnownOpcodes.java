/*
 * Holds a fixed set of 16-bit opcode values, filled once when the class is initialised, and
 * answers membership queries against it. Nothing adds to or removes from the set after the static
 * block, so isKnown gives the same answer for a given value for the life of the process. Every
 * value fits in 16 bits, the same shape as the high-byte-over-low-byte key McpMessageProcessor
 * builds when it registers opcodes.
 */
package com.calterex.internal.mesh_le;

import java.util.HashSet;
import java.util.Set;

/**
 * Set of opcodes recognised as known.
 */
public class KnownOpcodes {

    /**
     * A HashSet gives constant-time lookup. The int literals below are boxed to Integer on
     * insertion, and adding a value that is already present leaves the set unchanged.
     */
    private static Set<Integer> knownOpcodes = new HashSet<>();

    static {
        // Entries below 0x100 have a zero high byte, like a key built from a single byte masked
        // with 0xFF. The others have a nonzero high byte such as 0x8a or 0xef. Insertion order has
        // no effect on lookup.
        knownOpcodes.add(0x000d);
        knownOpcodes.add(0x000f);
        knownOpcodes.add(0x000e);
        knownOpcodes.add(0x0010);
        knownOpcodes.add(0x0011);
        knownOpcodes.add(0xef10);
        knownOpcodes.add(0xef11);
        knownOpcodes.add(0x8a0c);
        knownOpcodes.add(0x8a06);
        knownOpcodes.add(0x8a05);
        knownOpcodes.add(0x8a08);
        knownOpcodes.add(0x8a0a);
        knownOpcodes.add(0x8a01);
        knownOpcodes.add(0x8a07);
        knownOpcodes.add(0x8a0d);
        knownOpcodes.add(0x8a03);
        knownOpcodes.add(0xef41);
        knownOpcodes.add(0xef40);
        knownOpcodes.add(0xef42);
        knownOpcodes.add(0x0066);
        knownOpcodes.add(0x0064);
        knownOpcodes.add(0x0062);
        knownOpcodes.add(0x0060);
        knownOpcodes.add(0x0068);
        knownOpcodes.add(0x0063);
        knownOpcodes.add(0x0065);
        knownOpcodes.add(0x0067);
        knownOpcodes.add(0x0046);
        knownOpcodes.add(0x0045);
        knownOpcodes.add(0x0048);
        knownOpcodes.add(0x0044);
        knownOpcodes.add(0x0047);
        knownOpcodes.add(0x0043);
        knownOpcodes.add(0x0042);
        knownOpcodes.add(0x0040);
        knownOpcodes.add(0x0041);
        knownOpcodes.add(0x0072);
        knownOpcodes.add(0x0073);
        knownOpcodes.add(0x0070);
        knownOpcodes.add(0x0071);
        knownOpcodes.add(0xef02);
        knownOpcodes.add(0xef01);
        knownOpcodes.add(0xef03);
        knownOpcodes.add(0xef04);
        knownOpcodes.add(0xef05);
        knownOpcodes.add(0x8903);
        knownOpcodes.add(0x8901);
        knownOpcodes.add(0x8905);
        knownOpcodes.add(0x8904);
        knownOpcodes.add(0x0078);
        knownOpcodes.add(0x0079);
        knownOpcodes.add(0x007b);
        knownOpcodes.add(0x007a);
        knownOpcodes.add(0x0050);
        knownOpcodes.add(0x0056);
        knownOpcodes.add(0x0051);
        knownOpcodes.add(0x0053);
        knownOpcodes.add(0x0052);
        knownOpcodes.add(0x0055);
        knownOpcodes.add(0x0054);
        knownOpcodes.add(0x0025);
        knownOpcodes.add(0x0027);
        knownOpcodes.add(0x0022);
        knownOpcodes.add(0x0029);
        knownOpcodes.add(0x0020);
        knownOpcodes.add(0x0028);
        knownOpcodes.add(0x0024);
        knownOpcodes.add(0x0023);
        knownOpcodes.add(0x0021);
        knownOpcodes.add(0x8102);
        knownOpcodes.add(0x8100);
        knownOpcodes.add(0x8101);
        knownOpcodes.add(0x006d);
        knownOpcodes.add(0x006b);
        knownOpcodes.add(0x006a);
        knownOpcodes.add(0x0069);
        knownOpcodes.add(0x006c);
        knownOpcodes.add(0x006f);
        knownOpcodes.add(0x006e);
        knownOpcodes.add(0x0000);
        knownOpcodes.add(0x0002);
        knownOpcodes.add(0x0001);
        knownOpcodes.add(0x8301);
        knownOpcodes.add(0x8300);
        knownOpcodes.add(0x000c);
        knownOpcodes.add(0x0007);
        knownOpcodes.add(0x0004);
        knownOpcodes.add(0x0008);
        knownOpcodes.add(0x0009);
        knownOpcodes.add(0x0003);
        knownOpcodes.add(0x000a);
        knownOpcodes.add(0x0005);
        knownOpcodes.add(0x000b);
        knownOpcodes.add(0x0006);
        knownOpcodes.add(0x8401);
        knownOpcodes.add(0x8400);
        knownOpcodes.add(0x8200);
        knownOpcodes.add(0x8201);
        knownOpcodes.add(0x007f);
        knownOpcodes.add(0x0077);
        knownOpcodes.add(0x0075);
        knownOpcodes.add(0x0076);
        knownOpcodes.add(0x0034);
        knownOpcodes.add(0x0030);
        knownOpcodes.add(0x0035);
        knownOpcodes.add(0x0031);
        knownOpcodes.add(0x0033);
        knownOpcodes.add(0x001a);
        knownOpcodes.add(0xef30);
        }

    /**
     * Matches by exact int value after boxing, so a key built from a signed byte must be masked
     * first; for example, (byte) 0x8a sign-extends to -118, which matches nothing. Since every
     * entry lies between 0 and 0xef42, any negative value or any value above 0xffff returns false.
     */
    public static boolean isKnown(int opcode) {
        return knownOpcodes.contains(opcode);
    }
}
