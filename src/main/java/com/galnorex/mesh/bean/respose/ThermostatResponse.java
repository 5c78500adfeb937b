/*
 * Plain holder for one thermostat channel's power, mode, temperature, speed and sequence values.
 */
package com.galnorex.mesh.bean.respose;

public class ThermostatResponse {
    public int deviceId;
    public int channel;
    public int power;
    public int mode;
    public int temperature;
    public int seq;
    public int speed;
}
