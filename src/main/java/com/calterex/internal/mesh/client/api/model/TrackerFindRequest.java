/*
 * Holds one boxed ID, written under the JSON key AssetDeviceID and read back through
 * setAssetDeviceId.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Body of the Find call of the Tracker model: the asset device to look for.
 */
@ApiModel(description = "Request Object for Find API for the Tracker model")
public class TrackerFindRequest extends CSRModelMessage {

    /**
     * The API model marks this as required, but nothing here enforces it. If it is left null, the
     * AssetDeviceID key is left out of the body, and toString shows AssetDeviceID: null.
     */
    private Integer assetDeviceId = null;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("AssetDeviceID")
    @ApiModelProperty(required = true, value = "Device Id of the asset to find")
    public Integer getAssetDeviceId() {
        return assetDeviceId;
    }

    public void setAssetDeviceId(Integer assetDeviceId) {
        this.assetDeviceId = assetDeviceId;
    }


    @Override
    public String toString() {
        return "class TrackerFindRequest {\n" +
               "  AssetDeviceID: " + assetDeviceId + "\n" +
               "}\n";
    }
}
