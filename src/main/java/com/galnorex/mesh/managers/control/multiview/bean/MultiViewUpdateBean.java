/*
 * Public, mutable record of one update check. For each of the icon, font, MCU and Bluetooth parts
 * it keeps a file path (empty by default), a need-update flag (false by default) and an int
 * version (0 by default).
 */
package com.galnorex.mesh.managers.control.multiview.bean;

public class MultiViewUpdateBean {  //当前需要升级的版本信息
    public String iconPath = "";
    public String fontPath = "";
    public String mcuPath = "";
    public String blePath = "";
    public boolean isNeedMcuUpdate = false;
    public boolean isNeedBleUpdate = false;
    public boolean isNeedIconUpdate = false;
    public boolean isNeedFontUpdate = false;
    public int mcuVersion = 0;
    public int bleVersion = 0;
    public int iconVersion = 0;
    public int fontVersion = 0;
}
