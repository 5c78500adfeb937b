/*
 * Reports the blacklist status of a single device: where its reset stands, as one of four states,
 * and a timestamp. Unlike the list-based responses, it has no device ID or status URL, and either
 * field is omitted from the JSON when null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Response Object depicting Blacklisted Device State.")
public class BlacklistDeviceStateResponse  extends CSRModelMessage  {
  
  
  /**
   * State of requested Blacklisted Device
   */
  public enum StateEnum {
    
    /**
     * Written by constant name, e.g. "Reset_Timedout", so the underscores are part of the JSON
     * value.
     */
    Not_Listed, Reset_Not_Sent, Reset_Sent, Reset_Timedout,   };
  private StateEnum state = null;
  
  /**
   * A Long with no unit given in the Swagger model; the class only stores and returns it.
   */
  private Long timestamp = null;
  
  
   /**
   * State of requested Blacklisted Device
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("state")
  @ApiModelProperty(required = false, value = "State of requested Blacklisted Device")
  public StateEnum getState() {
    return state;
  }

  public void setState(StateEnum state) {
    this.state = state;
  }
  
  
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("timestamp")
  @ApiModelProperty(required = false, value = "")
  public Long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }
  
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BlacklistDeviceStateResponse {\n");
    
    sb.append("  state: ").append(state).append("\n");
    sb.append("  timestamp: ").append(timestamp).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
