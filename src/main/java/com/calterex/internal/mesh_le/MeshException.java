package com.calterex.internal.mesh_le;

/**
 * Thrown when an association (MASP) request cannot be started. Unchecked, because
 * MaspHandler.startLocalAssociation throws it without declaring it.
 */
class MeshException extends RuntimeException
{
    MeshException(String message)
    {
        super(message);
    }
}
