/*
 * Wraps the outcome of a Beacon SetPayload call for JSON exchange: a request status, an optional
 * URL for polling while the status is Pending, and a list of BeaconSetPayload entries that each
 * carry the responding DeviceID. Jackson maps the annotated getters to the keys status, status_url
 * and set_payload. The inherited getters add modelname and messagename, which are derived from
 * this class's simple name.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of SetPayload API for model Beacon")
public class BeaconSetPayloadResponse  extends CSRModelMessage  {
  
  
  /**
   * Status of the request
   */
  public enum StatusEnum {
    
    /**
     * Jackson writes and reads these by constant name by default, so renaming one changes the JSON
     * text, e.g. "TimeOut".
     */
    Pending, Completed, TimeOut,   };
  private StatusEnum status = null;
  
  private String statusUrl = null;
  
  /**
   * Starts as an empty list, which NON_NULL still writes as []; only after setSetPayload(null) is
   * the key left out, and toString then shows null.
   */
  private List<BeaconSetPayload> setPayload = new ArrayList<BeaconSetPayload>();
  
  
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
   * The actual Beacon SetPayload response object
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("set_payload")
  @ApiModelProperty(required = false, value = "The actual Beacon SetPayload response object")
  public List<BeaconSetPayload> getSetPayload() {
    return setPayload;
  }

  public void setSetPayload(List<BeaconSetPayload> setPayload) {
    this.setPayload = setPayload;
  }
  
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconSetPayloadResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  set_payload: ").append(setPayload).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
