package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body for removing devices or groups from a Beacon_proxy. Removal also clears their
 * queued messages.
 */
@ApiModel(description = "Request Object for Remove API for the Beacon_proxy model")
public class BeaconProxyRemoveRequest extends CSRModelMessage {


  /**
   * Bits 0..2 How many device are in this message. Queued messages for these devices will be cleared.
   **/
  private Integer numDevices = null;

  /**
   * Device addresses to remove. These can be group addresses. Also, the special address '0' can be used to cease making this a proxy for all devices.
   **/
  private List<Integer> deviceAddresses = new ArrayList<Integer>();

  /**
   Bits 0..2 How many device are in this message. Queued messages for these devices will be cleared.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("NumDevices")
  @ApiModelProperty(required = true, value = "Bits 0..2 How many device are in this message. Queued messages for these devices will be cleared.")
  public Integer getNumDevices() {
    // Bits 0..2 hold the count, so a request holds at most 7 addresses. For example, removing two
    // devices sends 2.
    return numDevices;
  }

  public void setNumDevices(Integer numDevices) {
    this.numDevices = numDevices;
  }

  /**
   Device addresses to remove. These can be group addresses. Also, the special address '0' can be used to cease making this a proxy for all devices.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("DeviceAddresses")
  @ApiModelProperty(required = true, value = "Device addresses to remove. These can be group addresses. Also, the special address '0' can be used to cease making this a proxy for all devices.")
  public List<Integer> getDeviceAddresses() {
    // Address 0 stands for every device: sending [0] with a count of 1 makes the device stop
    // acting as a proxy for all of them.
    return deviceAddresses;
  }

  public void setDeviceAddresses(List<Integer> deviceAddresses) {
    // Stored by reference. The count in NumDevices is not updated to match.
    this.deviceAddresses = deviceAddresses;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconProxyRemoveRequest {\n");
    
    sb.append("  NumDevices: ").append(numDevices).append("\n");
    sb.append("  DeviceAddresses: ").append(deviceAddresses).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
