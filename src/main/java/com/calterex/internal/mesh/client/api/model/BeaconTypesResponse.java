/*
 * Wraps the outcome of a Beacon Types query: a request status, a status URL for polling while
 * Pending, and a list of BeaconTypes entries. Each entry reports a beacon type bitmask, battery
 * level, time since last message and DeviceID. Jackson writes these under status, status_url and
 * types, alongside modelname and messagename from the base class, and leaves out any of the three
 * that is null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Types API for model Beacon")
public class BeaconTypesResponse  extends CSRModelMessage  {
  
  
  /**
   * Status of the request
   */
  public enum StatusEnum {
    
    /**
     * Serialized by constant name, so the JSON text must match exactly, e.g. "Completed".
     */
    Pending, Completed, TimeOut,   };
  private StatusEnum status = null;
  
  private String statusUrl = null;
  
  /**
   * Initialised to an empty list so callers can add entries without a null check; an empty list is
   * still written as [].
   */
  private List<BeaconTypes> types = new ArrayList<BeaconTypes>();
  
  
   /**
   * Status of the request
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }

  public void setStatus(StatusEnum status) {
    this.status = status;
  }
  
  
   /**
   * Status check URL for pending responses.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }

  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }
  
  
   /**
   * The actual Beacon Types response object
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("types")
  @ApiModelProperty(required = false, value = "The actual Beacon Types response object")
  public List<BeaconTypes> getTypes() {
    return types;
  }

  public void setTypes(List<BeaconTypes> types) {
    this.types = types;
  }
  
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconTypesResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  types: ").append(types).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
