package com.calterex.ixteno;

/**
 * A bearer that mesh data can be sent through.
 */
public interface MeshBearer
{

    /**
     * Signal scanning state. 
     * 
     * @param wantLowLatencyScan if true, request scans be run at low latency
     *                           if false, request scans be run at high latency
     */
    public void requestScanning(boolean wantLowLatencyScan);

    /**
     * Send raw mesh data over the bearer.
     * 
     * @param rawPacket the data to send.
     */
    public void bearerSend(byte[] rawPacket);
}
