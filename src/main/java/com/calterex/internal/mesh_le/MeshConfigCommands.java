package com.calterex.internal.mesh_le;

/**
 * Class that provides generic configuration commands that can be sent to the mesh network.
 */
public final class MeshConfigCommands
{
    /**
     * Sends a data payload packet to be delivered on the network.
     * 
     * @param destinationId The mesh device ID to send the packet to.
     * @param alertIdentifier The byte written before the payload data.
     * @param dataValue The payload data.
     * 
     * @return The unique id generated from the MCM handle code.
     */
    public static int sendPayloadCommand(
            final int destinationId, 
            final int alertIdentifier,
            byte[] dataValue)
    {
        // Create a packet using the source, destination and acknowledge status of the packet.
        Packet requestPacket = McpHandler.getInstance().allocatePacket(dataValue.length + 9, (byte) 0, McpHandler.getInstance().deviceId(), destinationId);
        requestPacket.setPayloadByte((byte)alertIdentifier, 8);

		requestPacket.writeBytes(dataValue,0,9, dataValue.length, false);
		
        return McpHandler.getInstance().sendRequest(requestPacket, 18, null, 262);
    }

    /**
     * Sends a configuration packet with two 16 bit values.
     *
     * @param destinationId The mesh device ID to send the packet to.
     * @param choiceValue The first 16 bit value.
     * @param nextValue The second 16 bit value.
     *
     * @return The unique id generated from the MCM handle code.
     */
    public static int sendConfigCommand(
            final int destinationId,
            final int choiceValue,
            final int nextValue)
    {
        Packet requestPacket = McpHandler.getInstance().allocatePacket(13, (byte) 1, McpHandler.getInstance().deviceId(), destinationId);

        requestPacket.writeInt( choiceValue, 8, 2, true);
        requestPacket.writeInt(nextValue, 10, 2, true);

        requestPacket.setPayloadByte(McpHandler.getInstance().getTtl(), 12);

        return McpHandler.getInstance().sendRequest(requestPacket, 2);
    }
}
