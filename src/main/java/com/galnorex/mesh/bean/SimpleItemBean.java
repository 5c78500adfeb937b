/*
 * Generic list row with a title, content, arrow and power-icon flags, a power state, an icon
 * resource id and a device id; it has only getters and setters.
 */
package com.galnorex.mesh.bean;

public class SimpleItemBean {
    private String title;
    private String content;
    private boolean isShowArrow = true;
    private boolean isShowPowerIcon = false;
    private boolean isPowerOn = false;
    /**
     * A value of -1 means no resource has been set.
     */
    private int resId = -1;
    /**
     * Defaults to 0, and neither constructor sets it.
     */
    private int deviceId;

    /**
     * Keeps the defaults: the arrow is shown, the power icon is hidden and power is off.
     */
    public SimpleItemBean() {
    }

    /**
     * Sets the five display fields; resId stays -1 and deviceId stays 0 until their setters run.
     */
    public SimpleItemBean(String title, String content, boolean isShowArrow, boolean isShowPowerIcon, boolean isPowerOn) {
        this.title = title;
        this.content = content;
        this.isShowArrow = isShowArrow;
        this.isShowPowerIcon = isShowPowerIcon;
        this.isPowerOn = isPowerOn;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShowArrow() {
        return isShowArrow;
    }

    public void setShowArrow(boolean showArrow) {
        isShowArrow = showArrow;
    }

    public boolean isShowPowerIcon() {
        return isShowPowerIcon;
    }

    public void setShowPowerIcon(boolean showPowerIcon) {
        isShowPowerIcon = showPowerIcon;
    }

    public boolean isPowerOn() {
        return isPowerOn;
    }

    public void setPowerOn(boolean powerOn) {
        isPowerOn = powerOn;
    }
}
