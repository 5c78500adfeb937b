/*
 * Pairs an action ID with the ID of the device that answered. Each field is optional and maps to
 * its own JSON key, and Jackson fills the fields through the setters when it reads an answer.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * One device's acknowledgement inside an ActionSetActionAckResponse.
 */
@ApiModel(description = "The actual Action SetActionAck response object")
public class ActionSetActionAck extends CSRModelMessage {

    /**
     * Both IDs start null. An answer that lacks a key leaves that field null, because the
     * invoker's mapper does not fail on keys that are missing or unknown.
     */
    private Integer actionId = null;
    private Integer deviceId = null;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ActionID")
    @ApiModelProperty(required = false, value = "Id of the action that was set")
    public Integer getActionId() {
        return actionId;
    }

    public void setActionId(Integer actionId) {
        this.actionId = actionId;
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
     * Null IDs print as null here, while the JSON leaves them out.
     */
    @Override
    public String toString() {
        return "class ActionSetActionAck {\n" +
               "  ActionID: " + actionId + "\n" +
               "  DeviceID: " + deviceId + "\n" +
               "}\n";
    }
}
