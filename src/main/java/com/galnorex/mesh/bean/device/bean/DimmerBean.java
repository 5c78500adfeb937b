/*
 * Mutable data holder adding power state, delay, a group string, a level starting at 128 and a
 * sensor ID starting at 0 to the shared device fields.
 */
package com.galnorex.mesh.bean.device.bean;

public class DimmerBean extends HNDeviceBean {
    public int delay;
    public int powerState = 0;
    public String groups = "00010000000000000000000000000000";
    public int level = 128;
    public int sensorID = 0;
}
