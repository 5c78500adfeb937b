/*
 * Mutable data holder adding power state, delay, a curtain action, a group string and a
 * configuration flag that starts false to the shared device fields.
 */
package com.galnorex.mesh.bean.device.bean;

public class CurtainDeviceBean extends HNDeviceBean {
    public int delay;
    public int powerState = 0;
    public int curtainAction;
    public String groups = "00010000000000000000000000000000";
    public boolean isConfig = false;

}
