/*
 * Device bean adding power state, a group string, a mode, a fan speed, temperature and current
 * temperature values, and a delay. All of these are ints except the group string.
 */
package com.galnorex.mesh.bean.device.bean;

public class TemperatureDeviceBean extends HNDeviceBean {
    public int powerState = 0;
    public String groups = "00010000000000000000000000000000";
    public int tempMode = 0;
    public int fanSpeed = 0;
    public int temperature = 0;
    public int currentTemperature = 0;
    public int delay;
}
