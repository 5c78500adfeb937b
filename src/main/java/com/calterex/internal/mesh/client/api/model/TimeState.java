/*
 * Holds one device's answer to a time state request: the broadcast interval it reports and the id
 * of the device that replied. Both are boxed Integers, so an unset value stays null and Jackson
 * leaves it out of the Interval and DeviceID keys.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Time State response object")
public class TimeState extends CSRModelMessage {


    
    /**
     * No unit or range is enforced; whatever integer the reply carried is kept as is.
     */
    private Integer interval = null;

    public TimeState() {
    }

    
    private Integer deviceId = null;

    /**
     * Interval between time broadcasts
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Interval")
    @ApiModelProperty(required = false, value = "Interval between time broadcasts")
    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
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
    // With interval 30 and no device id this builds the lines "  Interval: 30" and "  DeviceID:
    // null".
    StringBuilder sb = new StringBuilder();
    sb.append("class TimeState {\n");

    sb.append("  Interval: ").append(interval).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
    }
}
