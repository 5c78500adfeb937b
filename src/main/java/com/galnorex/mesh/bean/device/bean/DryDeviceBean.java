/*
 * Mutable data holder adding power state, delay, a group string, a dry type and a configuration
 * flag that starts false to the shared device fields.
 */
package com.galnorex.mesh.bean.device.bean;

public class DryDeviceBean extends HNDeviceBean {
    public int delay;
    public int powerState = 0;
    public String groups = "00010000000000000000000000000000";
    public int dryType = 0;
    public boolean isConfig = false;
}
