package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body for adding devices to a Beacon_proxy. NumDevices packs a count and two flags into
 * one integer.
 */
@ApiModel(description = "Request Object for Add API for the Beacon_proxy model")
public class BeaconProxyAddRequest extends CSRModelMessage {


  /**
   * Bits 0..2 How many device are in this message.If bit 6 is set, the first device address is a GROUP address, to which the other device will be assigned. If bit 7 is set, queued messages for these devices will be cleared.
   **/
  private Integer numDevices = null;

  /**
   * Device addresses to add. The first can be a group address.
   **/
  private List<Integer> deviceAddresses = new ArrayList<Integer>();

  /**
   Bits 0..2 How many device are in this message.If bit 6 is set, the first device address is a GROUP address, to which the other device will be assigned. If bit 7 is set, queued messages for these devices will be cleared.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("NumDevices")
  @ApiModelProperty(required = true, value = "Bits 0..2 How many device are in this message.If bit 6 is set, the first device address is a GROUP address, to which the other device will be assigned. If bit 7 is set, queued messages for these devices will be cleared.")
  public Integer getNumDevices() {
    // Bits 0..2 allow a count of 0..7. Example: three addresses, the first a group, with queues
    // cleared: 0x03 | 0x40 | 0x80 = 0xC3 (195).
    return numDevices;
  }

  public void setNumDevices(Integer numDevices) {
    // Nothing here ties the count in bits 0..2 to the size of deviceAddresses; the caller keeps
    // them in step.
    this.numDevices = numDevices;
  }

  /**
   Device addresses to add. The first can be a group address.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("DeviceAddresses")
  @ApiModelProperty(required = true, value = "Device addresses to add. The first can be a group address.")
  public List<Integer> getDeviceAddresses() {
    // Order matters: only the first entry can be a group address, and only when bit 6 of
    // NumDevices is set.
    return deviceAddresses;
  }

  public void setDeviceAddresses(List<Integer> deviceAddresses) {
    this.deviceAddresses = deviceAddresses;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconProxyAddRequest {\n");
    
    sb.append("  NumDevices: ").append(numDevices).append("\n");
    sb.append("  DeviceAddresses: ").append(deviceAddresses).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
