/*
 * Device bean with power state, a level starting at 128, and backlight, beep, sleep-timer and
 * orientation settings. It also holds seven data strings (bind, hours, minutes, states, enables,
 * remote times and input types) that all start empty, plus an active button index that starts at
 * 0.
 */
package com.galnorex.mesh.bean.device.bean;

public class RemoteDeviceBean extends HNDeviceBean {
    public int powerState = 0;
    public String bindData = "";
    public String hoursData = "";
    public String minsData = "";
    public String statesData = "";
    public String enabelsData = "";
    public String remoteHaveTimesData = "";
    public String inputTypesData = "";
    public int level = 128;

    public int activeButtonIdx = 0;
    public boolean backLightEnabled = false;

    public int buttonBeep = 0;
    public int blColor_id = 0;
    public int blBrightness = 0;
    public int sleepTimer = 0;
    public boolean isWaringToRemote;

    public int bleVersion;
    public boolean isHorizontal;
    public boolean isConfig;
}
