/*
 * Holds a three-switch dimmer panel. It keeps one flag per dimmer switch, an on state and a dry
 * mode name resource. A PanelModeData is created with the bean. Flags mark scene schedule use and
 * hiding save.
 */
package com.galnorex.mesh.bean.bootompop;

import com.galnorex.mesh.bean.PanelModeData;

//t3调光
public class T3DimmerBottomUiBean extends CommonBottomUiBean {
    public boolean isLeftVisiable = true;
    public int rightTvResId = 0;
    public int imageResOn;
    public boolean isOn;
    public String name;
    public boolean dimmerSwitch1;
    public boolean dimmerSwitch2;
    public boolean dimmerSwitch3;

    public int dryModeNameRes;
    @Deprecated
    public int hardwareId;
    @Deprecated
    public int deiveDatabaseId;
    public PanelModeData panelModeData = new PanelModeData();
    public boolean isSceneSchedule = false;
    public boolean isHideSave = false;
}
