/*
 * Holds daylight sensor configuration panel display state, with an on flag and a realValue that
 * starts at 128.
 */
package com.galnorex.mesh.bean.bootompop;

public class DayLightSensorConfigBottomUiBean extends CommonBottomUiBean {
    public boolean isLeftVisiable = true;
    public int rightTvResId = 0;
    public boolean isOn;
    public String name;
    public int imageResOn;
    @Deprecated
    public int hardwareId;
    @Deprecated
    public int deiveDatabaseId;
    public int realValue = 128;
}
