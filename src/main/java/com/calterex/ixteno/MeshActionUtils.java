package com.calterex.ixteno;

import com.calterex.internal.mesh_le.MeshActionPayloadProvider;

/**
 * The MeshActionUtils class retrieves the raw byte payload containing the 
 * instruction information from MeshAction objects.
 */
public class MeshActionUtils implements MeshActionPayloadProvider
{

    @Override
    public byte[] getPayloadFromAction(MeshAction action) 
    {
        // Returns whatever getPayload gives; a null action throws NullPointerException.
        return action.getPayload();
    }

}
