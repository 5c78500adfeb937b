package com.calterex.ixteno;

/**
 * A model command kept for later: the opcode payload the Action model stores on a device and
 * runs at its time. Made by {@link MeshActionFactory}.
 */
public final class MeshAction
{
    private final byte[] payload;

    MeshAction(byte[] payload)
    {
        this.payload = payload.clone();
    }

    /**
     * The opcode and parameters of the command (a copy).
     */
    public byte[] getPayload()
    {
        return payload.clone();
    }
}
