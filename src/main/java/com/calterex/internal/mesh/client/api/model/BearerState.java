/*
 * Holds one device's bearer state as returned inside a BearerStateResponse: its relay and enabled
 * bearer bit fields, the promiscuous flag and the DeviceID of the responder. The first three
 * properties share their JSON keys with BearerSetStateRequest, so a state read back can be
 * compared key by key with the request that set it. Unlike the request, every property is optional
 * here, and any null value is dropped from the JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Bearer State response object")
public class BearerState  extends CSRModelMessage  {
  
  
  /**
   * Bit field, so checking one bearer means masking, e.g. value & 1 for the lowest bit.
   */
  private Integer bearerRelayActive = null;
  
  private Integer bearerEnabled = null;
  
  private Integer bearerPromiscuous = null;
  
  /**
   * Identifies which device sent this entry, letting several entries in one response list be told
   * apart.
   */
  private Integer deviceId = null;
  
  
   /**
   * Bitfield of active relay bearers
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("BearerRelayActive")
  @ApiModelProperty(required = false, value = "Bitfield of active relay bearers")
  public Integer getBearerRelayActive() {
    return bearerRelayActive;
  }

  public void setBearerRelayActive(Integer bearerRelayActive) {
    this.bearerRelayActive = bearerRelayActive;
  }
  
  
   /**
   * Bitfield of enabled bearers
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("BearerEnabled")
  @ApiModelProperty(required = false, value = "Bitfield of enabled bearers")
  public Integer getBearerEnabled() {
    return bearerEnabled;
  }

  public void setBearerEnabled(Integer bearerEnabled) {
    this.bearerEnabled = bearerEnabled;
  }
  
  
   /**
   * Relay all messages, regardless of MAC
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("BearerPromiscuous")
  @ApiModelProperty(required = false, value = "Relay all messages, regardless of MAC")
  public Integer getBearerPromiscuous() {
    return bearerPromiscuous;
  }

  public void setBearerPromiscuous(Integer bearerPromiscuous) {
    this.bearerPromiscuous = bearerPromiscuous;
  }
  
  
   /**
   * Id of the responding device
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }
  
  

  /**
   * Prints each property on its own line under its JSON key and shows null for unset values, e.g.
   * "  DeviceID: null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BearerState {\n");
    
    sb.append("  BearerRelayActive: ").append(bearerRelayActive).append("\n");
    sb.append("  BearerEnabled: ").append(bearerEnabled).append("\n");
    sb.append("  BearerPromiscuous: ").append(bearerPromiscuous).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
