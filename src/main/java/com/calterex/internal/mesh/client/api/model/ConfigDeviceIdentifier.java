/*
 * Holds one device's identity as returned in a device-identifier reply: a hash kept as a list of
 * integers, and a numeric device ID. Jackson reads and writes both values through the annotated
 * getters under the keys DeviceHash and DeviceID. ConfigDeviceIdentifierResponse carries a list of
 * these objects.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "The actual Config DeviceIdentifier response object")
public class ConfigDeviceIdentifier extends CSRModelMessage {
    /**
     * Starts as an empty list rather than null, so NON_NULL on the getter does not drop it. An
     * unset hash serializes as an empty array unless setDeviceHash(null) is called.
     */
    private List<Integer> deviceHash = new ArrayList<>();
    private Integer deviceId = null;

    /**
     * Hash of the DeviceUUID. The DeviceHash field is a 64-bit hash of the DeviceUUID that is used to identify this device.
     *
     * @return deviceHash
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceHash")
    @ApiModelProperty(required = false, value = "Hash of the DeviceUUID. The DeviceHash field is a 64-bit hash of the DeviceUUID that is used to identify this device.")
    public List<Integer> getDeviceHash() {
        return deviceHash;
    }

    public void setDeviceHash(List<Integer> deviceHash) {
        this.deviceHash = deviceHash;
    }

    /**
     * Id of the responding device
     *
     * @return deviceId
     */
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
    public String toString() {
        return "class ConfigDeviceIdentifier {\n" +
                "  DeviceHash: " + deviceHash + "\n" +
                "  DeviceID: " + deviceId + "\n" +
                "}\n";
    }
}
