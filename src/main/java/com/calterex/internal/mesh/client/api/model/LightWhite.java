/*
 * Holds one device's reported white level together with that device's id, and LightWhiteResponse
 * carries a list of these. Both properties are optional and left out of the JSON when null. A
 * reply missing either value gives null from its getter, not zero.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Light White response object")
public class LightWhite extends CSRModelMessage {

    private Integer level = null;
    private Integer deviceId = null;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Level")
    @ApiModelProperty(required = false, value = "White level")
    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceID")
    @ApiModelProperty(required = false, value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }


    /**
     * This text is nested inside LightWhiteResponse's output when that class prints its list.
     */
    @Override
    public String toString() {
        return "class LightWhite {\n" +
               "  Level: " + level + "\n" +
               "  DeviceID: " + deviceId + "\n" +
               "}\n";
    }
}
