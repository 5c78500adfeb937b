/*
 * Device bean adding power state, a group string, a level starting at 128 and a delay.
 */
package com.galnorex.mesh.bean.device.bean;

public class SocketDimmerDeviceBean extends HNDeviceBean {
    public int powerState = 0;
    public String groups = "00010000000000000000000000000000";
    public int level = 128;
    public int delay;
}
