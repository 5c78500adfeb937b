package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Snapshot of one proxy's load: managed nodes and groups, queued transmit and receive messages,
 * and queue capacity.
 */
@ApiModel(description = "The actual Beacon_proxy ProxyStatus response object")
public class BeaconProxyProxyStatus extends CSRModelMessage {


  /**
   * How many nodes this proxy is currently being a proxy for. If the proxy has been told to be a proxy for device address 0, this will be 0xFFFF
   **/
  private Integer numManagedNodes = null;

  /**
   * How many groups this proxy is managing
   **/
  private Integer numManagedGroups = null;

  /**
   * How many messages are currently queued at this proxy for transmission to beacons
   **/
  private Integer numQueuedTxMsgs = null;

  /**
   * How many messages have been received from beacons at this proxy since its status was last queried
   **/
  private Integer numQueuedRxMsgs = null;

  /**
   * Current maximum queue size
   **/
  private Integer maxQueueSize = null;

  /**
   * Id of the responding device
   **/
  private Integer deviceId = null;

  /**
   How many nodes this proxy is currently being a proxy for. If the proxy has been told to be a proxy for device address 0, this will be 0xFFFF
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("NumManagedNodes")
  @ApiModelProperty(required = false, value = "How many nodes this proxy is currently being a proxy for. If the proxy has been told to be a proxy for device address 0, this will be 0xFFFF")
  public Integer getNumManagedNodes() {
    // 0xFFFF (65535) is a flag, not a count: it means the proxy was told to act for device address
    // 0. Check for it before doing arithmetic with this value.
    return numManagedNodes;
  }

  public void setNumManagedNodes(Integer numManagedNodes) {
    this.numManagedNodes = numManagedNodes;
  }

  /**
   How many groups this proxy is managing
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("NumManagedGroups")
  @ApiModelProperty(required = false, value = "How many groups this proxy is managing")
  public Integer getNumManagedGroups() {
    return numManagedGroups;
  }

  public void setNumManagedGroups(Integer numManagedGroups) {
    this.numManagedGroups = numManagedGroups;
  }

  /**
   How many messages are currently queued at this proxy for transmission to beacons
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("NumQueuedTxMsgs")
  @ApiModelProperty(required = false, value = "How many messages are currently queued at this proxy for transmission to beacons")
  public Integer getNumQueuedTxMsgs() {
    // Messages waiting at the proxy to go out to beacons. Compare with getMaxQueueSize to see how
    // full the queue is.
    return numQueuedTxMsgs;
  }

  public void setNumQueuedTxMsgs(Integer numQueuedTxMsgs) {
    this.numQueuedTxMsgs = numQueuedTxMsgs;
  }

  /**
   How many messages have been received from beacons at this proxy since its status was last queried
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("NumQueuedRxMsgs")
  @ApiModelProperty(required = false, value = "How many messages have been received from beacons at this proxy since its status was last queried")
  public Integer getNumQueuedRxMsgs() {
    // The proxy counts these from its previous status query, so each query starts a new count.
    return numQueuedRxMsgs;
  }

  public void setNumQueuedRxMsgs(Integer numQueuedRxMsgs) {
    this.numQueuedRxMsgs = numQueuedRxMsgs;
  }

  /**
   Current maximum queue size
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("MaxQueueSize")
  @ApiModelProperty(required = false, value = "Current maximum queue size")
  public Integer getMaxQueueSize() {
    // The current limit, which may change between reports. For example, NumQueuedTxMsgs 12 with
    // MaxQueueSize 16 leaves 4 free slots.
    return maxQueueSize;
  }

  public void setMaxQueueSize(Integer maxQueueSize) {
    this.maxQueueSize = maxQueueSize;
  }

  /**
   Id of the responding device
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    // Identifies which device sent this status.
    return deviceId;
  }

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconProxyProxyStatus {\n");
    
    sb.append("  NumManagedNodes: ").append(numManagedNodes).append("\n");
    sb.append("  NumManagedGroups: ").append(numManagedGroups).append("\n");
    sb.append("  NumQueuedTxMsgs: ").append(numQueuedTxMsgs).append("\n");
    sb.append("  NumQueuedRxMsgs: ").append(numQueuedRxMsgs).append("\n");
    sb.append("  MaxQueueSize: ").append(maxQueueSize).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
