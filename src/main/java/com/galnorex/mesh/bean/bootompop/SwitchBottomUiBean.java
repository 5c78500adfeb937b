/*
 * Holds a switch panel's name, icon and on state, plus a dry mode name resource and an isGateway
 * flag.
 */
package com.galnorex.mesh.bean.bootompop;

public class SwitchBottomUiBean extends CommonBottomUiBean {
    public boolean isLeftVisiable = true;
    public int rightTvResId = 0;
    public int imageResOn;
    public String name;
    public boolean isOn;

    public int dryModeNameRes;
    @Deprecated
    public int hardwareId;
    @Deprecated
    public int deiveDatabaseId;
    public boolean isGateway;

}
