/*
 * Mutable holder for one device's display and behaviour settings, each kept as an int code behind
 * a getter and setter pair, plus a backlight colour object. Every int setting except brightness
 * starts at -1, the same value ConfigId uses for ConfigNone, so a value of -1 means the setting
 * was never assigned unless a caller stored -1 itself.
 */
package com.galnorex.mesh.managers.control.multiview.bean;

import java.util.ArrayList;

public class MultiViewConfigBean {
    private int sleepTimer = -1;
    private int dataFormat = -1;
    private int dayFormat = -1;
    private int timeFormat = -1;
    private int tempFormat = -1;
    private int language = -1;
    /**
     * Starts null until setBackLightColour is called, and toString then prints null for it.
     */
    private BackLightColour backLightColour;
    private int scCloseTimer = -1;
    private int buttonBeep = -1;
    private int font = -1;
    private int proximitySensor = -1;
    /**
     * Unlike the other settings this starts at 0, the int default, so an untouched brightness
     * reads as 0 rather than -1.
     */
    private int scBrightness;

    private ArrayList<String> linkPageNames = new ArrayList<>();


    public int getButtonBeep() {
        return buttonBeep;
    }

    /**
     * Setters store any int as given, with no check against code tables such as SleepTimer or
     * TimeFormat.
     */
    public void setButtonBeep(int buttonBeep) {
        this.buttonBeep = buttonBeep;
    }

    public int getScBrightness() {
        return scBrightness;
    }

    public void setScBrightness(int scBrightness) {
        this.scBrightness = scBrightness;
    }

    public int getSleepTimer() {
        return sleepTimer;
    }

    public void setSleepTimer(int sleepTimer) {
        this.sleepTimer = sleepTimer;
    }

    public int getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(int dataFormat) {
        this.dataFormat = dataFormat;
    }

    public int getDayFormat() {
        return dayFormat;
    }

    public void setDayFormat(int dayFormat) {
        this.dayFormat = dayFormat;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public int getTempFormat() {
        return tempFormat;
    }

    public void setTempFormat(int tempFormat) {
        this.tempFormat = tempFormat;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public BackLightColour getBackLightColour() {
        return backLightColour;
    }

    public void setBackLightColour(BackLightColour backLightColour) {
        this.backLightColour = backLightColour;
    }

    public int getScCloseTimer() {
        return scCloseTimer;
    }

    public void setScCloseTimer(int scCloseTimer) {
        this.scCloseTimer = scCloseTimer;
    }

    public int getFont() {
        return font;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public int getProximitySensor() {
        return proximitySensor;
    }

    public void setProximitySensor(int proximitySensor) {
        this.proximitySensor = proximitySensor;
    }

    /**
     * Prints brightness and eight other fields, some under longer names (scCloseTimer appears as
     * screenLockTimer); buttonBeep, font, proximitySensor and linkPageNames are left out of the
     * output.
     */
    @Override
    public String toString() {
        return "MultiViewConfigBean{" +
                "screenBrightness=" + scBrightness +
                ", sleepTimer=" + sleepTimer +
                ", dataFormat=" + dataFormat +
                ", dayFormat=" + dayFormat +
                ", timeFormat=" + timeFormat +
                ", temperatureFormat=" + tempFormat +
                ", language=" + language +
                ", backLightColour=" + backLightColour +
                ", screenLockTimer=" + scCloseTimer +
                '}';
    }
}
