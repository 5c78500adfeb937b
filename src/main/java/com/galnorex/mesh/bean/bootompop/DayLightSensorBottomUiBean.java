/*
 * Holds the display name, icon and on state of a daylight sensor panel, plus its single binding as
 * a flag, icon and name.
 */
package com.galnorex.mesh.bean.bootompop;

public class DayLightSensorBottomUiBean extends CommonBottomUiBean {

    public boolean isLeftVisiable = true;
    public int rightTvResId = 0;
    public boolean isBinded = false;
    public int bindedIcon;
    public String bindedName;
    public boolean isOn = false;
    public String name;
    public int imageResOn;
}
