/*
 * Holds one device's progress in an object transfer: the device id and a status of success,
 * in_progress or failure. ObjectTransferedResponse carries a list of these. Both properties are
 * omitted from JSON when null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual ObjectTransfer response object")
public class ObjectTransfer extends CSRModelMessage {

    private Integer deviceId = null;
    private StatusEnum status = null;

    /**
     * Per-device and lower-case, this enum is a separate type from the capitalized request-level
     * StatusEnum in ObjectTransferedResponse, and the two cannot be converted into each other.
     */
    public enum StatusEnum {
        success, in_progress, failure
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

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Status")
    @ApiModelProperty(required = false, value = "The current status of device for which object transfer was sent.")
    public StatusEnum getStatus() {
        return status;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }


    @Override
    public String toString() {
        return "class ObjectTransfer {\n" +
               "  DeviceID: " + deviceId + "\n" +
               "  Status: " + status + "\n" +
               "}\n";
    }
}
