package com.calterex.internal.mesh_le;

/**
 * Class that provides generic device reset commands that can be sent to the mesh network.
 */
public final class ResetCommands
{
    static public int commandLength = 13;

    /**
     * Sends a reset command which allows a gateway to reset a device.
     * 
     * @param destinationId The mesh device ID to modify.
     * 
     * @return The unique id generated from the MCM handle code.
     */
    public static int sendResetCommand(final int destinationId)
    {
        Packet requestPacket = McpHandler.getInstance().allocatePacket(10, (byte) -125, McpHandler.getInstance().deviceId(), destinationId);

        requestPacket.setPayloadByte((byte) 0, 8);

        requestPacket.setPayloadByte(McpHandler.getInstance().getTtl(), 9);

        // Send the packet through the library for processing including the response value.
        return McpHandler.getInstance().sendRequest(requestPacket, (byte) -125,
                (byte) 1);
    }
}
