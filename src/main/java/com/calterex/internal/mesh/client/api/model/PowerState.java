/*
 * Holds one device's reported power state and its id, read and written by Jackson as State and
 * DeviceID, and used as the element type of the state list in PowerStateResponse.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
* The actual Power State response object
**/
@ApiModel(description = "The actual Power State response object")
public class PowerState extends CSRModelMessage {
    /**
     * Both fields start null and are left out of the JSON until set.
     */
    private StateEnum state = null;
    private Integer deviceId = null;

    /**
    * Power state
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("State")@ApiModelProperty(required = false,value = "Power state")
    public StateEnum getState() {
        return state;
    }

    public void setState(StateEnum state) {
        this.state = state;
    }

    /**
    * Id of the responding device
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("DeviceID")@ApiModelProperty(required = false,value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class PowerState {\n");
        
        sb.append("  State: ").append(state).append("\n");
        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Power states travel as these constant names, e.g. OnFromStandby, and under default settings
     * Jackson rejects any other name when reading.
     */
    public enum StateEnum { Off, On, Standby, OnFromStandby, };
}
