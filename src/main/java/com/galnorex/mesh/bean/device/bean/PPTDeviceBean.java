/*
 * Device bean adding power state and a group string, plus matching left and right fields for
 * backlight, socket delay, lock, lock name and channel enable. The two lock names start empty.
 */
package com.galnorex.mesh.bean.device.bean;

public class PPTDeviceBean extends HNDeviceBean {
    public int powerState = 0;
    public String groups = "00010000000000000000000000000000";

    public int rightBackLight;
    public int leftBackLight;
    public int rightSocketDelay;
    public int leftSocketDelay;
    public int lockleft;
    public int lockright;
    public String lockleftname = "";
    public String lockrightname = "";
    public boolean pptLeftChannelEnabel;
    public boolean pptRightChannelEnabel;
}
