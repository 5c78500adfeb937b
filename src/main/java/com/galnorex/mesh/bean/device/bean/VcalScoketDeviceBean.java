/*
 * Device bean adding power state, a group string, one lock value, one backlight value and a delay.
 */
package com.galnorex.mesh.bean.device.bean;

public class VcalScoketDeviceBean extends HNDeviceBean {
    public int powerState = 0;
    public String groups = "00010000000000000000000000000000";
    public int lockleft;
    public int leftBackLight;
    public int delay;
}
