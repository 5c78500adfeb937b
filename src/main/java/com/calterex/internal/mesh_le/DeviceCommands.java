package com.calterex.internal.mesh_le;

/**
 * Class that provides device specifc commands that can be sent to the mesh network.  These commands
 * provide the user the ability to query or assign the operating parameters of a device.  This is
 * typically used in device configuration.  
 */
public class DeviceCommands
{
    /**
     * Sends a query command to the device. The values of the operating
     * parameters will be returned to the caller by the response.
     *
     * @param destinationId The mesh device ID to query.
     * @return The unique id generated from the MCM handle code.
     */
    public static int sendQueryCommand(final int destinationId)
    {
        Packet requestPacket = McpHandler.getInstance().allocatePacket(9, (byte) 65, McpHandler.getInstance().deviceId(), destinationId);

        requestPacket.setPayloadByte(McpHandler.getInstance().getTtl(), 8);

        return McpHandler.getInstance().sendRequest(requestPacket, 66);
    }

    /**
     * Sends a configure command to the device with the specified values.
     *
     * @param destinationId The 16bit value of the destination Id for this data request.
     * @param power Power mode where 0 = off, 1 = low power mode 2 = normal.
     * @param rate Report rate of the fitting. The range is from 10 to 2550 in increments of 10 ms.
     * @param beacon Beacon rate of the fitting used for node discover, positioning and health. The
     *        range is from 100 to 25500 in increments of 100ms.
     * @param duty Duty cycle of the advertising subsystem for variable broadcast mode. The range is
     *        10 to 100%.
     * @param ordx Operation range value.
     *        Dimmable: Minimum level (%)
     *        Colour: Minimum white level (%)
     *        Sensor: Number of samples per.
     *        report. Enocean sensor: read or reporting rate (seconds), set to 0 to turn off ring.
     * @param ordy Optional dimmable property. Maximum level (%)
     * @return The unique id generated from the MCM handle code.
     */
    public static int sendConfigureCommand(final int destinationId, final int power, final int rate, final int beacon,
            final int duty, final int ordx, final int ordy)
    {
        Packet requestPacket = McpHandler.getInstance().allocatePacket( 18, (byte) 64,  McpHandler.getInstance().deviceId(), destinationId);

        requestPacket.writeInt(power, 8, 2, true);
        requestPacket.writeInt(rate, 10, 2, true);
        requestPacket.writeInt(beacon, 12, 2, true);

        requestPacket.setPayloadByte((byte) duty, 14);
        requestPacket.setPayloadByte((byte) ordx, 15);
        requestPacket.setPayloadByte((byte) ordy, 16);

        requestPacket.setPayloadByte(McpHandler.getInstance().getTtl(), 17);

        return McpHandler.getInstance().sendRequest(requestPacket, 66);
    }
}
