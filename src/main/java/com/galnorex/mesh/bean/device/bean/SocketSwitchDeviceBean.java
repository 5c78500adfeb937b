/*
 * Device bean adding power state, delay and one backlight value. It also holds two 32-character
 * strings, groups and abnormalData, which start with the same default.
 */
package com.galnorex.mesh.bean.device.bean;

public class SocketSwitchDeviceBean extends HNDeviceBean {
    public int powerState = 0;
    public String groups = "00010000000000000000000000000000";
    public int leftBackLight;
    public int delay;
    public String abnormalData = "00010000000000000000000000000000";
}
