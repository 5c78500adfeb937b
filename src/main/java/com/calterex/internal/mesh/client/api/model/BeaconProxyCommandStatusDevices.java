/*
 * Three optional fields map one-to-one onto the JSON keys NumDevices, DeviceAddresses and
 * DeviceID. Jackson fills them through the setters when it reads an answer and writes them through
 * the annotated getters.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One device's answer inside a BeaconProxyCommandStatusDevicesResponse: the device addresses
 * an add or remove command was applied to.
 */
@ApiModel(description = "The actual Beacon_proxy CommandStatusDevices response object")
public class BeaconProxyCommandStatusDevices extends CSRModelMessage {

    /**
     * This is a separate field and is not computed from the list, so a reader should not assume it
     * equals deviceAddresses.size().
     */
    private Integer numDevices = null;
    /**
     * The list starts empty rather than null. NON_NULL therefore still writes it as [], and the
     * getter returns null only after setDeviceAddresses(null).
     */
    private List<Integer> deviceAddresses = new ArrayList<Integer>();
    private Integer deviceId = null;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("NumDevices")
    @ApiModelProperty(required = false, value = "How many devices the command applied to")
    public Integer getNumDevices() {
        return numDevices;
    }

    public void setNumDevices(Integer numDevices) {
        this.numDevices = numDevices;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceAddresses")
    @ApiModelProperty(required = false, value = "Device addresses the command applied to")
    public List<Integer> getDeviceAddresses() {
        // Returns the stored list itself, so a caller's add or remove changes this object.
        return deviceAddresses;
    }

    public void setDeviceAddresses(List<Integer> deviceAddresses) {
        this.deviceAddresses = deviceAddresses;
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


    @Override
    public String toString() {
        return "class BeaconProxyCommandStatusDevices {\n" +
               "  NumDevices: " + numDevices + "\n" +
               "  DeviceAddresses: " + deviceAddresses + "\n" +
               "  DeviceID: " + deviceId + "\n" +
               "}\n";
    }
}
