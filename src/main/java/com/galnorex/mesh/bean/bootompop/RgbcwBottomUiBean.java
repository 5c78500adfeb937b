/*
 * Holds a color light panel's state: on flag, color temperature, Level, Supports, and red, green
 * and blue values. It also keeps a current mode that starts as RGB_MODE. currentMode is private
 * and is read or written only through its getter and setter.
 */
package com.galnorex.mesh.bean.bootompop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class RgbcwBottomUiBean extends CommonBottomUiBean {


    public boolean isLeftVisiable = false;
    public int rightTvResId = 0;
    public int imageResOn;
    public String name;
    public boolean isOn;
    public int ColorTemperature;
    public int Level;
    public int Supports;
    public int Red;
    public int Green;
    public int Blue;
    /**
     * Starts at -1 rather than the int default of 0.
     */
    public int speedSb = -1;
    /**
     * cw中的亮度
     */
    @Deprecated
    public int lightSb;
    @Deprecated
    public int hardwareId;
    /**
     * rgb的px序号
     */
    @Deprecated
    public int rgbPx;
    @Deprecated
    public int deiveDatabaseId;
    /**
     * cw的px序号
     */
    @Deprecated
    public int cwPx;

    public static final int RGB_MODE = 0;
    public static final int CW_MODE = 1;


    private int currentMode = RGB_MODE;

    /**
     * CurrentMode has source retention, so it does not survive compilation. It places no limit on
     * the values setCurrentMode accepts.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface CurrentMode {
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }



}
