/*
 * Mutable data holder that extends the shared device fields with power state, delay, a group
 * string, a level starting at 128 and a warm value.
 */
package com.galnorex.mesh.bean.device.bean;

public class CctDeviceBean extends HNDeviceBean {
    public int delay;
    public int powerState = 0;
    public String groups = "00010000000000000000000000000000";
    public int level = 128;
    public int warm = 0;
}
