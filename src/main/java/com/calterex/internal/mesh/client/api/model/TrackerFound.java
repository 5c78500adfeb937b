/*
 * Holds one tracker sighting of an asset: which asset was seen, the signal strength of its
 * announcement, a proximity zone, how long ago it was last seen, a side-effects value and the id
 * of the device that answered. Every field is a nullable Integer that Jackson maps through the
 * keys named on the getters, and null fields are left out of the JSON. TrackerFoundResponse keeps
 * a list of these under found.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Tracker Found response object")
public class TrackerFound extends CSRModelMessage {


    
    private Integer assetDeviceId = null;

    public TrackerFound() {
    }

    
    private Integer rssi = null;

    
    /**
     * Documented values are 0 for Immediate, 1 for Near and 2 for Distant, but the setter accepts
     * any Integer.
     */
    private Integer zone = null;

    
    private Integer ageSeconds = null;

    
    private Integer sideEffects = null;

    
    private Integer deviceId = null;

    /**
     * Device ID of this asset
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("AssetDeviceID")
    @ApiModelProperty(required = false, value = "Device ID of this asset")
    public Integer getAssetDeviceId() {
        return assetDeviceId;
    }

    public void setAssetDeviceId(Integer assetDeviceId) {
        this.assetDeviceId = assetDeviceId;
    }

    /**
     * RSSI of ASSET_ANNOUNCE
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("RSSI")
    @ApiModelProperty(required = false, value = "RSSI of ASSET_ANNOUNCE")
    public Integer getrssi() {
        // The JSON key comes from @JsonProperty("RSSI"), not from the getter name, so renaming the
        // accessor pair leaves the key unchanged.
        return rssi;
    }

    public void setrssi(Integer rssi) {
        this.rssi = rssi;
    }

    /**
     * Zone: 0=Immediate 1=Near 2=Distant
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Zone")
    @ApiModelProperty(required = false, value = "Zone: 0=Immediate 1=Near 2=Distant")
    public Integer getZone() {
        return zone;
    }

    public void setZone(Integer zone) {
        this.zone = zone;
    }

    /**
     * How long since last seen
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("AgeSeconds")
    @ApiModelProperty(required = false, value = "How long since last seen")
    public Integer getAgeSeconds() {
        return ageSeconds;
    }

    public void setAgeSeconds(Integer ageSeconds) {
        this.ageSeconds = ageSeconds;
    }

    /**
     * Side effects for this asset
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("SideEffects")
    @ApiModelProperty(required = false, value = "Side effects for this asset")
    public Integer getSideEffects() {
        return sideEffects;
    }

    public void setSideEffects(Integer sideEffects) {
        this.sideEffects = sideEffects;
    }

    /**
     * Id of the responding device
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceID")
    @ApiModelProperty(required = false, value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }


    @Override
    public String toString()  {
    // With only assetDeviceId 5 and zone 1 set, the JSON holds just AssetDeviceID and Zone among
    // these fields, while toString still prints all six lines with null for the rest.
    StringBuilder sb = new StringBuilder();
    sb.append("class TrackerFound {\n");

    sb.append("  AssetDeviceID: ").append(assetDeviceId).append("\n");
    sb.append("  RSSI: ").append(rssi).append("\n");
    sb.append("  Zone: ").append(zone).append("\n");
    sb.append("  AgeSeconds: ").append(ageSeconds).append("\n");
    sb.append("  SideEffects: ").append(sideEffects).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
    }
}
