package com.calterex.csrmeshdemo2.data.model;

/**
 * A settings row that places point at (Place.getSettingsID); it holds the cloud tenant id.
 */
public class Setting {

    private int id = -1;
    private String cloudTenantId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCloudTenantId() {
        return cloudTenantId;
    }

    public void setCloudTenantId(String cloudTenantId) {
        this.cloudTenantId = cloudTenantId;
    }
}
