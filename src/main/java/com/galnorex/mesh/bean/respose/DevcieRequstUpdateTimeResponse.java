/*
 * Carries only the sender id of an AA 02 frame from EventResponse.
 */
package com.galnorex.mesh.bean.respose;

public class DevcieRequstUpdateTimeResponse {
    public int deviceId;
}
