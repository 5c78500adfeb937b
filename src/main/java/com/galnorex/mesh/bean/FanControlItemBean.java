/*
 * Bottom-panel item state for a fan device: name, power, hardware id, lamp and fan switch flags,
 * speed and the on and off image resource ids.
 */
package com.galnorex.mesh.bean;

import com.galnorex.mesh.bean.bootompop.CommonBottomUiBean;

import java.io.Serializable;

public class FanControlItemBean extends CommonBottomUiBean implements Serializable {
    public String name;
    public boolean isOn;

    public int hardwareId;
    //光亮与开关灯
    public boolean lampFootLayoutIsEnabled;
    public boolean lampSwitchIsEnabled;
    //风扇开关
    public boolean funSwitch;
    public int rightTvResId = 0;
    public int speedVlaue = 0;
    public int imageResOff;
    public int imageResOn;
}
