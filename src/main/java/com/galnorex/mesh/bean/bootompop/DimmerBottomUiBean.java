/*
 * Holds a dimmer panel's name, icon, on state and Level, plus an isDaliBindScene flag that starts
 * false.
 */
package com.galnorex.mesh.bean.bootompop;

public class DimmerBottomUiBean extends CommonBottomUiBean {
    public int imageResOn;
    public boolean isOn;
    public String name;
    public int Level;

    public boolean isLeftVisiable = true;
    public int rightTvResId = 0;

    @Deprecated
    public int hardwareId;
    @Deprecated
    public int deiveDatabaseId;
    public boolean isDaliBindScene = false;
}
