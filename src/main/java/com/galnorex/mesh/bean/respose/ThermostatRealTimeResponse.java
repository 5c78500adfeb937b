/*
 * Pairs a device id with its reported temperature; both default to zero.
 */
package com.galnorex.mesh.bean.respose;

public class ThermostatRealTimeResponse {
    public int deviceId;
    public int temperature;
}
