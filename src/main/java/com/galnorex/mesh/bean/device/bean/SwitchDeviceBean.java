/*
 * Device bean adding only a power state, a group string and a delay.
 */
package com.galnorex.mesh.bean.device.bean;

public class SwitchDeviceBean extends HNDeviceBean {
    public int powerState = 0;
    public String groups = "00010000000000000000000000000000";
    public int delay;
}
