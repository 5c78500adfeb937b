/*
 * Device bean adding a group string, panel mode data that starts empty, and a delay.
 */
package com.galnorex.mesh.bean.device.bean;

public class T3DimmerDeviceBean extends HNDeviceBean {
    public String groups = "00010000000000000000000000000000";
    public String panelModeData = "";
    public int delay;
}
