package com.calterex.internal.mesh_le;

/**
 * Test stand-in of a light on the mesh: it opens the frames the bridge is given with the network
 * key, as a light would, so a test can read the command that reached the mesh.
 */
public final class MeshLight {

    private MeshLight() {
    }

    /** The clear packet of a frame (header, opcode, parameters), or null if the key does not open it. */
    public static byte[] open(byte[] frame) {
        Packet packet = MeshService.getInstance().decode(frame, 0);
        return packet == null ? null : packet.copyPayload();
    }
}
