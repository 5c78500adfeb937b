package com.calterex.ixteno;

/**
 * Constants of the mesh library.
 */
public final class MeshConstants
{
    /** Appearance this controller announces when it advertises itself for association. */
    public static final int CONTROLLER_APPEARANCE = 0x1060;

    private MeshConstants()
    {
    }
}
