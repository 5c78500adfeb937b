/*
 * Holds a switch panel's display state and its device entity. An instance initializer creates a
 * PanelModeData before any constructor body runs. Flags mark scene schedule use and hiding save.
 */
package com.galnorex.mesh.bean.bootompop;

import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

// t3开关
public class T3SwitchBottomUiBean extends CommonBottomUiBean {

    public boolean isLeftVisiable = true;
    public int rightTvResId = 0;
    public int imageResOn;
    public String name;
    public boolean isOn;
    public PanelModeData panelModeData;

    {
        panelModeData = new PanelModeData();
    }


    @Deprecated
    public int hardwareId;
    public DeviceEntity deviceEntity;
    public boolean isSceneSchedule = false;
    public boolean isHideSave = false;
}
