/*
 * Device bean adding power state, delay, a group string, a level starting at 128, and warm, red,
 * green, blue and supports values. All of these are ints except the group string.
 */
package com.galnorex.mesh.bean.device.bean;

public class RgbDeviceBean extends HNDeviceBean {
    public int delay;
    public int powerState = 0;
    public String groups = "00010000000000000000000000000000";
    public int level = 128;
    public int warm = 0;
    public int red = 0;
    public int green = 0;
    public int blue = 0;
    public int supports = 0;
}
