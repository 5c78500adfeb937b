package com.calterex.internal.mesh_le;

import com.calterex.ixteno.MeshAction;

/**
 * Strategy that extracts the raw opcode payload of a MeshAction, so the Action model can send it.
 */
public interface MeshActionPayloadProvider
{
    byte[] getPayloadFromAction(MeshAction action);
}
