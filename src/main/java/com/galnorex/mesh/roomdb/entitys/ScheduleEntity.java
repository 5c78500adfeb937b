/*
 * Plain data holder for one schedule. Each getter and setter pair reads or writes one field
 * directly, with no checks and no link between fields. Because the class is Serializable, the
 * whole schedule, including the start and end time fields, can go through Java serialization as
 * one object.
 */
package com.galnorex.mesh.roomdb.entitys;

import java.io.Serializable;

/**
 * A schedule of a mesh, stored in the schedule table: a start and an end time with a repeat
 * rule. dbId is the table key; sid is the schedule id on the mesh, scoped by uid and meshPwd.
 */
public class ScheduleEntity implements Serializable {
    /**
     * dbId is public and has no accessors, so callers read and write it directly; it is 0 until
     * something sets it.
     */
    public int dbId;
    /**
     * sid starts at -1, so a schedule that has never been given a mesh id can be told apart from
     * one with id 0.
     */
    private int sid = -1;
    private String name;
    private String icon;
    /**
     * uid also starts at -1 until it is set.
     */
    private int uid = -1;
    /**
     * isEnable defaults to false. isEnable(), getEnable() and setEnable() all go through this one
     * field.
     */
    private boolean isEnable;
    /**
     * The start date and time are split into separate int fields with no range checks, so any
     * value is kept as given; for example, startMonth 13 or startHour 25 is stored unchanged.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int startHour;
    private int startMinute;
    private int startSecond;
    /**
     * 0 for AM, 1 for PM.
     */
    private int startAmPm;
    /**
     * The end fields have the same types as the start fields. Nothing here checks that the end
     * comes after the start.
     */
    private int endYear;
    private int endMonth;
    private int endDay;
    private int endHour;
    private int endMinute;
    private int endSecond;
    private int endAmPm;
    /**
     * Repeat mode of the schedule; eveType and eveD0..eveD3 hold the repeat details.
     */
    private byte repeat;
    /**
     * The repeat detail fields are Java signed bytes, so a value above 127 reads back negative
     * through its getter; for example, 0xC8 comes out as -56 unless the caller masks it with 0xFF.
     */
    private byte eveType;
    private byte eveD0;
    private byte eveD1;
    private byte eveD2;
    private byte eveD3;
    private int swtichOff;
    private String meshPwd;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Same value as isEnable(); Kotlin callers read and write it as enable.
     */
    public boolean getEnable() {
        return isEnable;
    }

    /**
     * This writes the field that both isEnable() and getEnable() return.
     */
    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public int getStartYear() {
        return startYear;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public int getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getStartSecond() {
        return startSecond;
    }

    public void setStartSecond(int startSecond) {
        this.startSecond = startSecond;
    }

    public int getStartAmPm() {
        return startAmPm;
    }

    public void setStartAmPm(int startAmPm) {
        this.startAmPm = startAmPm;
    }

    public int getEndYear() {
        return endYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public int getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(int endMonth) {
        this.endMonth = endMonth;
    }

    public int getEndDay() {
        return endDay;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getEndSecond() {
        return endSecond;
    }

    public void setEndSecond(int endSecond) {
        this.endSecond = endSecond;
    }

    public int getEndAmPm() {
        return endAmPm;
    }

    public void setEndAmPm(int endAmPm) {
        this.endAmPm = endAmPm;
    }

    /**
     * Returns the raw signed byte exactly as it was stored by setRepeat.
     */
    public byte getRepeat() {
        return repeat;
    }

    public void setRepeat(byte repeat) {
        this.repeat = repeat;
    }

    public byte getEveType() {
        return eveType;
    }

    public void setEveType(byte eveType) {
        this.eveType = eveType;
    }

    public byte getEveD0() {
        return eveD0;
    }

    public void setEveD0(byte eveD0) {
        this.eveD0 = eveD0;
    }

    public byte getEveD1() {
        return eveD1;
    }

    public void setEveD1(byte eveD1) {
        this.eveD1 = eveD1;
    }

    public byte getEveD2() {
        return eveD2;
    }

    public void setEveD2(byte eveD2) {
        this.eveD2 = eveD2;
    }

    public byte getEveD3() {
        return eveD3;
    }

    public void setEveD3(byte eveD3) {
        this.eveD3 = eveD3;
    }

    public int getSwtichOff() {
        return swtichOff;
    }

    public void setSwtichOff(int swtichOff) {
        this.swtichOff = swtichOff;
    }

    public String getMeshPwd() {
        return meshPwd;
    }

    public void setMeshPwd(String meshPwd) {
        this.meshPwd = meshPwd;
    }
}
