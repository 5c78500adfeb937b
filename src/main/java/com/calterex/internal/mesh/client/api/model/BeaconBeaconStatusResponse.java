/*
 * Holds the reply to a beacon status request as a bean that Jackson maps to and from JSON. It
 * carries a request status, an optional URL for checking a pending request, and a list of
 * BeaconBeaconStatus entries. The JSON names and the NON_NULL rule sit on the getters, so a field
 * left null is dropped from serialized output. toString gives a readable dump for logs.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of BeaconStatus API for model Beacon")
public class BeaconBeaconStatusResponse extends CSRModelMessage {


  /**
   * Status of the request - Pending,Completed or TimeOut
   */
  public enum StatusEnum {
    /**
     * Jackson writes enum constants by their names by default, so renaming one changes the JSON
     * value that is sent and accepted.
     */
    Pending,
    Completed,
    TimeOut
  }
  ;

  /**
   * Stays null until set, so an unset status is left out of the JSON instead of being written as
   * null.
   */
  private StatusEnum status = null;

  /**
   * Status check URL for pending responses.
   **/
  private String statusUrl = null;

  /**
   * The actual Beacon BeaconStatus response object
   **/
  private List<com.calterex.internal.mesh.client.api.model.BeaconBeaconStatus> beaconStatus = new ArrayList<com.calterex.internal.mesh.client.api.model.BeaconBeaconStatus>();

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
   The actual Beacon BeaconStatus response object
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("beacon_status")
  @ApiModelProperty(required = false, value = "The actual Beacon BeaconStatus response object")
  public List<com.calterex.internal.mesh.client.api.model.BeaconBeaconStatus> getBeaconStatus() {
    // Returns the stored list itself, not a copy, so adding to it changes this response. Because
    // the field starts as an empty list, it serializes as [] unless a caller sets it to null.
    return beaconStatus;
  }

  public void setBeaconStatus(List<com.calterex.internal.mesh.client.api.model.BeaconBeaconStatus> beaconStatus) {
    // Keeps the caller's list reference as given, so later changes to that list show up here.
    this.beaconStatus = beaconStatus;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconBeaconStatusResponse {\n");
    
    // Labels use the JSON property names, not the Java field names. StringBuilder.append(Object)
    // prints an unset field as "null".
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // ArrayList.toString calls each element's own toString, so nested entries appear as their
    // class blocks inside the brackets.
    sb.append("  beacon_status: ").append(beaconStatus).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
