package com.galnorex.mesh.managers.bean;

/**
 * One network (mesh) of the user as the network list shows it: name and pin, its cloud home id
 * and the user's role there, whether it is the current one, whether its upload failed and whether
 * it runs without the cloud.
 */
public class NetworkListBean {
    private String name;
    private String pin;
    private long homeID;
    private int role;
    private boolean admin;
    private boolean selected;
    private boolean uploadFail;
    private boolean offLineMode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public long getHomeID() {
        return homeID;
    }

    public void setHomeID(long homeID) {
        this.homeID = homeID;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUploadFail() {
        return uploadFail;
    }

    public void setUploadFail(boolean uploadFail) {
        this.uploadFail = uploadFail;
    }

    public boolean isOffLineMode() {
        return offLineMode;
    }

    public void setOffLineMode(boolean offLineMode) {
        this.offLineMode = offLineMode;
    }
}
