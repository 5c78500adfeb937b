package com.calterex.internal.mesh_le;

/** defines a class which can supply packets */
abstract class PacketSupplier {
    /** get the packets */
    abstract Packet[] getPackets();

}
