/*
 * Represents the reply to a beacon proxy devices request as a JSON bean for Jackson. It pairs a
 * status and a URL for checking pending requests with a list of BeaconProxyDevices entries.
 * Getters declare the JSON names and NON_NULL inclusion, so absent values are omitted when
 * written. toString prints each field for diagnostics.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Devices API for model Beacon_proxy")
public class BeaconProxyDevicesResponse extends CSRModelMessage {


  /**
   * Status of the request - Pending,Completed or TimeOut
   */
  public enum StatusEnum {
    /**
     * Jackson maps these by name by default, so the spelling here must match the status strings in
     * the JSON.
     */
    Pending,
    Completed,
    TimeOut
  }
  ;

  /**
   * Defaults to null, so a reply built without a status serializes with no "status" key.
   */
  private StatusEnum status = null;

  /**
   * Status check URL for pending responses.
   **/
  private String statusUrl = null;

  /**
   * The actual Beacon_proxy Devices response object
   **/
  private List<com.calterex.internal.mesh.client.api.model.BeaconProxyDevices> devices = new ArrayList<com.calterex.internal.mesh.client.api.model.BeaconProxyDevices>();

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
   The actual Beacon_proxy Devices response object
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("devices")
  @ApiModelProperty(required = false, value = "The actual Beacon_proxy Devices response object")
  public List<com.calterex.internal.mesh.client.api.model.BeaconProxyDevices> getDevices() {
    // Returns the same list instance that is stored, so changes through it alter this response.
    return devices;
  }

  public void setDevices(List<com.calterex.internal.mesh.client.api.model.BeaconProxyDevices> devices) {
    // No copy is taken. Setting null drops "devices" from JSON, whereas the default empty list is
    // written as [].
    this.devices = devices;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconProxyDevicesResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // The list's toString calls each entry's toString, so each entry's fields appear nested here.
    sb.append("  devices: ").append(devices).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
