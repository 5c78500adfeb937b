package com.calterex.csrmeshdemo2.data.model;

/**
 * A place: one mesh network with its pass-phrase (or network key), the icon and colour it shows,
 * the settings row it uses, the controller that hosts it and its cloud site id.
 */
public class Place {

    private int id = -1;
    private String name;
    private String passphrase;
    private byte[] networkKey;
    private int iconID;
    private int color;
    private int settingsID;
    private int hostControllerID;
    private String cloudSiteID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSettingsID() {
        return settingsID;
    }

    public void setSettingsID(int settingsID) {
        this.settingsID = settingsID;
    }

    public int getHostControllerID() {
        return hostControllerID;
    }

    public void setHostControllerID(int hostControllerID) {
        this.hostControllerID = hostControllerID;
    }

    public String getCloudSiteID() {
        return cloudSiteID;
    }

    public void setCloudSiteID(String cloudSiteID) {
        this.cloudSiteID = cloudSiteID;
    }

    /**
     * Two places are equal when they are the same stored row (same database id).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Place)) return false;
        return id == ((Place) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
