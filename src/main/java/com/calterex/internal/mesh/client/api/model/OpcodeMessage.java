/*
 * Carries one device's opcode payload: the device id and the payload as a single string, both left
 * out of the JSON when null. The payload is held and sent exactly as given, with no encoding or
 * decoding in this class.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual OpcodeMessage response object")
public class OpcodeMessage extends CSRModelMessage {

    private Integer deviceId = null;
    /**
     * A plain String rather than a byte array, so any decoding to bytes happens in the caller.
     */
    private String payload = null;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceID")
    @ApiModelProperty(required = false, value = "Id of the device")
    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("payload")
    @ApiModelProperty(required = false, value = "List of Base 64 encoded Payload for Opcode")
    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }


    @Override
    public String toString() {
        return "class OpcodeMessage {\n" +
               "  DeviceID: " + deviceId + "\n" +
               "  payload: " + payload + "\n" +
               "}\n";
    }
}
