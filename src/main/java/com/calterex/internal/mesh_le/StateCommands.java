package com.calterex.internal.mesh_le;

/**
 * Class that provides generic device state commands that can be sent to the mesh network.
 */
public final class StateCommands
{
    /**
     * Sends a state command which allows the device to move to a given state. State 1 corresponds
     * to on and state 0 corresponds to off.
     * 
     * @param destinationId The mesh device ID to modify.
     * @param state If <b>true</b> the state of the device is set "On." If <b>false</b> the state
     *            of the given device is set "off"
     * @param timeout The timeout value for the command.
     * 
     * @return The unique id generated from the MCM handle code.
     */
    public static int sendStateCommand(final int destinationId, final boolean state, final int timeout)
    {
        // Create a packet using the source and destination of the packet.
        Packet requestPacket = McpHandler.getInstance().allocatePacket(13, (byte) -124,
                McpHandler.getInstance().deviceId(), destinationId);

        requestPacket.setPayloadByte((byte) 0, 8);
        requestPacket.setPayloadByte((byte) (state ? 0x01 : 0x00), 9);
        requestPacket.writeInt(timeout, 10, 2, true);

        requestPacket.setPayloadByte(McpHandler.getInstance().getTtl(), 12);

        // Send the packet through the library for processing including the response value.
        return McpHandler.getInstance().sendRequest(requestPacket, (byte) -124,
                (byte) 1);
    }
}
