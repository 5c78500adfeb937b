/*
 * Holds one room's stored settings: its id, name, icon, floor, background, meshPwd and owner uid,
 * plus two UI flags. Every member is a plain field accessor with no checks, so the entity holds
 * whatever values callers set.
 */
package com.galnorex.mesh.roomdb.entitys;

import java.io.Serializable;

public class RoomEntity implements Serializable {
    /**
     * Suggested values for floor; setFloor does not check against them, so any string, or null,
     * can be stored.
     */
    public static final String GROUND_FLOOR = "ground";
    public static final String FIRST_FLOOR = "first";
    public static final String SECEND_FLOOR = "second";
    public int dbId;
    /**
     * Starts at 0, unlike uid, which starts at -1.
     */
    private int rid; // room id
    /**
     * name, icon, floor, bg and meshPwd all start as null.
     */
    private String name;
    private String icon;
    private String floor;
    private String bg;
    private String meshPwd;
    private int uid = -1;
    /**
     * Starts false and changes only through setEmptyFloor.
     */
    private boolean isEmptyFloor = false;
    /**
     * Starts false; the spelling of this field and its accessors is used as it stands.
     */
    private boolean isSecleted = false;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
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

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isSecleted() {
        return isSecleted;
    }

    public void setSecleted(boolean secleted) {
        isSecleted = secleted;
    }

    public String getMeshPwd() {
        return meshPwd;
    }

    public void setMeshPwd(String meshPwd) {
        this.meshPwd = meshPwd;
    }

    public boolean isEmptyFloor() {
        return isEmptyFloor;
    }

    public void setEmptyFloor(boolean emptyFloor) {
        isEmptyFloor = emptyFloor;
    }
}
