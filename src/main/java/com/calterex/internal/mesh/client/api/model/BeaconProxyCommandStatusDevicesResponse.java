/*
 * Wraps the answer to a beacon proxy command-status-devices request in a bean that Jackson reads
 * and writes as JSON. Three fields travel together: the request status, a URL given for pending
 * requests, and a list of BeaconProxyCommandStatusDevices entries. NON_NULL on each getter means
 * serialization skips any field still null. The field list itself starts empty, so it is written
 * as [] unless replaced with null. toString lists all three fields under their JSON names.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of CommandStatusDevices API for model Beacon_proxy")
public class BeaconProxyCommandStatusDevicesResponse extends CSRModelMessage {


  /**
   * Status of the request - Pending,Completed or TimeOut
   */
  public enum StatusEnum {
    /**
     * Under Jackson's default handling these names are the exact strings in the JSON, including
     * the mixed case of "TimeOut", so changing one breaks matching.
     */
    Pending,
    Completed,
    TimeOut
  }
  ;

  /**
   * Left null when the reply carries no status, and then omitted from serialized JSON.
   */
  private StatusEnum status = null;

  /**
   * Status check URL for pending responses.
   **/
  private String statusUrl = null;

  /**
   * The actual Beacon_proxy CommandStatusDevices response object
   **/
  private List<com.calterex.internal.mesh.client.api.model.BeaconProxyCommandStatusDevices> commandStatusDevices = new ArrayList<com.calterex.internal.mesh.client.api.model.BeaconProxyCommandStatusDevices>();

  /**
   Status of the request - Pending,Completed or TimeOut
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }

  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  /**
   Status check URL for pending responses.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }

  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }

  /**
   The actual Beacon_proxy CommandStatusDevices response object
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("command_status_devices")
  @ApiModelProperty(required = false, value = "The actual Beacon_proxy CommandStatusDevices response object")
  public List<com.calterex.internal.mesh.client.api.model.BeaconProxyCommandStatusDevices> getCommandStatusDevices() {
    // Returns the backing list, not a copy. Entries added here become part of this response and of
    // its JSON.
    return commandStatusDevices;
  }

  public void setCommandStatusDevices(List<com.calterex.internal.mesh.client.api.model.BeaconProxyCommandStatusDevices> commandStatusDevices) {
    // Replaces the list with the caller's reference, so the two stay shared. A null argument
    // removes "command_status_devices" from the output.
    this.commandStatusDevices = commandStatusDevices;
  }


  /**
   * Builds a multi-line text dump. Null fields print as "null" rather than being skipped, unlike
   * the JSON form.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconProxyCommandStatusDevicesResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // Nested entries print via ArrayList.toString, which calls each element's toString.
    sb.append("  command_status_devices: ").append(commandStatusDevices).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
