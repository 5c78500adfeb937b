package com.calterex.ixteno;

/**
 * What a Bluetooth advertisement is, as far as the mesh is concerned.
 */
public enum AdvertType
{
    /** Not a mesh advertisement. */
    UNKNOWN,
    /** Mesh data sent by advertising (mesh service data, no connectable mesh service). */
    MESH_PACKET,
    /** A bridge offering the mesh GATT service for connection. */
    IS_BRIDGE
}
