/*
 * Plain holder for one channel's thermostat settings as public ints, each zero until assigned.
 */
package com.galnorex.mesh.bean.respose;

public class ThermostatParamResponse {
    public int deviceId;
    public int channel;
    public int validBit;
    public int language;
    public int antifreeze;
    public int fanUnit;
    public int fanCoilType;
}
