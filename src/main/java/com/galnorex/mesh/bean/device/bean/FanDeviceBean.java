/*
 * Mutable data holder adding power state, delay, a group string, fan and fan-light state, and two
 * int flags about the fan light to the shared device fields.
 */
package com.galnorex.mesh.bean.device.bean;

public class FanDeviceBean extends HNDeviceBean {
    public int powerState = 0;
    public String groups = "00010000000000000000000000000000";
    public int delay;
    public boolean fan_light_state;
    public int fan_state;
    public int isHaveFanLight; //风扇是否有风扇灯
    public int isConfigFanLight; //风扇灯是否初始化
}
