/*
 * Holds a two-outlet panel's display state: power and lock flags for left and right, flags for
 * whether the lock and selection views show, whether each side's selection is valid, and each
 * side's name.
 */
package com.galnorex.mesh.bean.bootompop;

public class PowerpointBottomUiBean extends CommonBottomUiBean {
    public boolean isLeftVisiable = false;
    public int rightTvResId = 0;
    public int imageResOn;
    public String name;

    public boolean leftPowerOn = false;
    public boolean rightPowerOn = false;

    public boolean leftLockOn = false;
    public boolean rightLockOn = false;

    public boolean isLockCanSelectPower = false;
    public boolean isNeedShowLockUi = false;
    public boolean isNeedShowSelectUi = false;

    public boolean isLeftSelectValid = false;
    public boolean isRightSelectValid = false;

    public String powerpointLeftName ="";
    public String powerpointRightName ="";
}
