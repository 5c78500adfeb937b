package com.galnorex.mesh.roomdb.entitys;

import java.io.Serializable;

/**
 * A mesh network (place) of a user, stored in the place table. The passphrase identifies the
 * mesh; pid is the table key.
 */
public class PlaceEntity implements Serializable {
    private int pid;
    private String name;
    private String passphrase;
    private byte[] networkKey;
    private int hostControlId;
    private int uid = -1;
    private boolean isCurrentNetwork = false;
    private boolean offLineMode = false;
    /** Set once the cloud mesh sub-device listener is registered for this place; not stored. */
    private transient boolean registerSubListener = false;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public byte[] getNetworkKey() {
        return networkKey;
    }

    public void setNetworkKey(byte[] networkKey) {
        this.networkKey = networkKey;
    }

    public int getHostControlId() {
        return hostControlId;
    }

    public void setHostControlId(int hostControlId) {
        this.hostControlId = hostControlId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean getIsCurrentNetwork() {
        return isCurrentNetwork;
    }

    public void setIsCurrentNetwork(boolean isCurrentNetwork) {
        this.isCurrentNetwork = isCurrentNetwork;
    }

    public boolean isOffLineMode() {
        return offLineMode;
    }

    /**
     * Same value as isOffLineMode(); Kotlin callers read and write it as offLineMode.
     */
    public boolean getOffLineMode() {
        return offLineMode;
    }

    public void setOffLineMode(boolean offLineMode) {
        this.offLineMode = offLineMode;
    }

    public boolean isRegisterSubListener() {
        return registerSubListener;
    }

    public void setRegisterSubListener(boolean registerSubListener) {
        this.registerSubListener = registerSubListener;
    }
}
