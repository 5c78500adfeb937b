package com.calterex.csrmeshdemo2.data.model.devices;

import java.util.ArrayList;
import java.util.List;

/**
 * A mesh device as the demo database stores it. databaseId is the row id (-1 until stored);
 * deviceID is the mesh address. groups holds one mesh group id per group slot of the device, 0
 * for an empty slot; numGroups is how many slots the device reported and is kept apart from the
 * array. Each subclass names its kind through getType (the value stored in the type column).
 */
public abstract class Device {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_LIGHT = 1;
    public static final int TYPE_TEMPERATURE = 2;
    public static final int TYPE_SENSOR = 4;
    public static final int TYPE_REMOTE = 5;

    private int databaseId = -1;
    private int deviceID;
    private String name;
    private int deviceHash;
    private int appearance;
    private long modelLow;
    private long modelHigh;
    private int numGroups;
    private int[] groups = new int[0];
    private boolean favourite;
    private boolean associated;
    private byte[] dmKey;
    private long authCode;
    private int placeID;

    public Device() {
    }

    /**
     * The kind of device, one of the TYPE_ values.
     */
    public abstract int getType();

    public int getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceHash() {
        return deviceHash;
    }

    public void setDeviceHash(int deviceHash) {
        this.deviceHash = deviceHash;
    }

    public int getAppearance() {
        return appearance;
    }

    public void setAppearance(int appearance) {
        this.appearance = appearance;
    }

    public long getModelLow() {
        return modelLow;
    }

    public void setModelLow(long modelLow) {
        this.modelLow = modelLow;
    }

    public long getModelHigh() {
        return modelHigh;
    }

    public void setModelHigh(long modelHigh) {
        this.modelHigh = modelHigh;
    }

    public int getNumGroups() {
        return numGroups;
    }

    public void setNumGroups(int numGroups) {
        this.numGroups = numGroups;
    }

    /**
     * The group slots; never null.
     */
    public int[] getGroups() {
        return groups;
    }

    public void setGroups(int[] groups) {
        this.groups = groups == null ? new int[0] : groups;
    }

    /**
     * Puts groupId into slot index, growing the array when the slot lies beyond it.
     */
    public void setGroup(int index, int groupId) {
        if (index >= groups.length) {
            int[] grown = new int[index + 1];
            System.arraycopy(groups, 0, grown, 0, groups.length);
            groups = grown;
        }
        groups[index] = groupId;
    }

    /**
     * The group slots as a list in slot order, so indexOf gives the slot of a group.
     */
    public List<Integer> getGroupsList() {
        List<Integer> list = new ArrayList<>(groups.length);
        for (int group : groups) {
            list.add(group);
        }
        return list;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isAssociated() {
        return associated;
    }

    public void setAssociated(boolean associated) {
        this.associated = associated;
    }

    public byte[] getDmKey() {
        return dmKey;
    }

    public void setDmKey(byte[] dmKey) {
        this.dmKey = dmKey;
    }

    public long getAuthCode() {
        return authCode;
    }

    public void setAuthCode(long authCode) {
        this.authCode = authCode;
    }

    public int getPlaceID() {
        return placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{databaseId=" + databaseId + ", deviceID=" + deviceID
                + ", name=" + name + ", placeID=" + placeID + "}";
    }
}
