/*
 * Request body that assigns a new device ID to the device matching a given hash. Jackson sends the
 * two values as DeviceHash and DeviceID. The required=true flags feed only the API documentation,
 * and nothing here checks that either value is present.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Request Object for SetDeviceIdentifier API for the Config model")
public class ConfigSetDeviceIdentifierRequest extends CSRModelMessage {
    /**
     * Defaults to an empty list, so a request whose hash is never set still sends DeviceHash as
     * []. By contrast, deviceId is dropped from the JSON while it is null.
     */
    private List<Integer> deviceHash = new ArrayList<>();
    private Integer deviceId = null;

    /**
     * The DeviceHash for the device that will have a new DeviceID.
     *
     * @return deviceHash
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceHash")
    @ApiModelProperty(required = true, value = "The DeviceHash for the device that will have a new DeviceID.")
    public List<Integer> getDeviceHash() {
        return deviceHash;
    }

    public void setDeviceHash(List<Integer> deviceHash) {
        this.deviceHash = deviceHash;
    }

    /**
     * The new DeviceID for the device identified by DeviceHash.
     *
     * @return deviceId
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceID")
    @ApiModelProperty(required = true, value = "The new DeviceID for the device identified by DeviceHash.")
    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }


    @Override
    public String toString() {
        return "class ConfigSetDeviceIdentifierRequest {\n" +
                "  DeviceHash: " + deviceHash + "\n" +
                "  DeviceID: " + deviceId + "\n" +
                "}\n";
    }
}
