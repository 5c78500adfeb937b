/*
 * Wraps the outcome of a Bearer State query: a request status, a status URL for polling while
 * Pending, and a list of BearerState entries, each tagged with the DeviceID of its responder.
 * Jackson writes them under status, status_url and state, plus modelname and messagename from
 * CSRModelMessage.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of State API for model Bearer")
public class BearerStateResponse  extends CSRModelMessage  {
  
  
  /**
   * Status of the request
   */
  public enum StatusEnum {
    
    /**
     * Jackson maps these by constant name, so a status of "TimeOut" in JSON becomes TimeOut, and
     * other spellings fail to deserialize by default.
     */
    Pending, Completed, TimeOut,   };
  private StatusEnum status = null;
  
  private String statusUrl = null;
  
  /**
   * Empty but not null on construction, so a fresh response serializes state as [] rather than
   * omitting it.
   */
  private List<BearerState> state = new ArrayList<BearerState>();
  
  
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
   * The actual Bearer State response object
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("state")
  @ApiModelProperty(required = false, value = "The actual Bearer State response object")
  public List<BearerState> getState() {
    return state;
  }

  public void setState(List<BearerState> state) {
    this.state = state;
  }
  
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BearerStateResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
