package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One packet of a proxy's list of managed groups and devices. A full list may span several of
 * these, and PacketNumber flags the last one.
 */
@ApiModel(description = "The actual Beacon_proxy Devices response object")
public class BeaconProxyDevices extends CSRModelMessage {


  /**
   * Packet number. Bit 7 will be set if this is the final packet. Following fields form the payload, and will be spread across multiple packets as  required.
   **/
  private Integer packetNumber = null;

  /**
   * Number of groups being managed.
   **/
  private Integer numberOfGroups = null;

  /**
   * Number of device being managed.
   **/
  private Integer numberOfDevices = null;

  /**
   * Group IDs of managed groups.
   **/
  private List<Integer> groups = new ArrayList<Integer>();

  /**
   * Device IDs of managed groups.
   **/
  private List<Integer> devices = new ArrayList<Integer>();

  /**
   * Id of the responding device
   **/
  private Integer deviceId = null;

  /**
   Packet number. Bit 7 will be set if this is the final packet. Following fields form the payload, and will be spread across multiple packets as  required.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("PacketNumber")
  @ApiModelProperty(required = false, value = "Packet number. Bit 7 will be set if this is the final packet. Following fields form the payload, and will be spread across multiple packets as  required.")
  public Integer getPacketNumber() {
    // Bit 7 (0x80) marks the final packet. Example: 0x83 (131) is packet 3 and the last one, since
    // 0x83 & 0x7F = 3; 0x02 is packet 2 with more to come.
    return packetNumber;
  }

  public void setPacketNumber(Integer packetNumber) {
    this.packetNumber = packetNumber;
  }

  /**
   Number of groups being managed.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("NumberOfGroups")
  @ApiModelProperty(required = false, value = "Number of groups being managed.")
  public Integer getNumberOfGroups() {
    // The payload is spread across packets, so these counts can be larger than the groups or
    // devices list in a single packet.
    return numberOfGroups;
  }

  public void setNumberOfGroups(Integer numberOfGroups) {
    this.numberOfGroups = numberOfGroups;
  }

  /**
   Number of device being managed.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("NumberOfDevices")
  @ApiModelProperty(required = false, value = "Number of device being managed.")
  public Integer getNumberOfDevices() {
    return numberOfDevices;
  }

  public void setNumberOfDevices(Integer numberOfDevices) {
    this.numberOfDevices = numberOfDevices;
  }

  /**
   Group IDs of managed groups.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("Groups")
  @ApiModelProperty(required = false, value = "Group IDs of managed groups.")
  public List<Integer> getGroups() {
    return groups;
  }

  public void setGroups(List<Integer> groups) {
    this.groups = groups;
  }

  /**
   Device IDs of managed groups.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("Devices")
  @ApiModelProperty(required = false, value = "Device IDs of managed groups.")
  public List<Integer> getDevices() {
    // Groups and Devices both start empty and are written as [] when empty, since NON_NULL drops
    // only null.
    return devices;
  }

  public void setDevices(List<Integer> devices) {
    // The list is stored by reference, so a caller merging packets should copy it before reusing
    // it.
    this.devices = devices;
  }

  /**
   Id of the responding device
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    // Identifies which device sent this packet.
    return deviceId;
  }

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconProxyDevices {\n");
    
    sb.append("  PacketNumber: ").append(packetNumber).append("\n");
    sb.append("  NumberOfGroups: ").append(numberOfGroups).append("\n");
    sb.append("  NumberOfDevices: ").append(numberOfDevices).append("\n");
    sb.append("  Groups: ").append(groups).append("\n");
    sb.append("  Devices: ").append(devices).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
