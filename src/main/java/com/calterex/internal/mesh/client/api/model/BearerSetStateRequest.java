/*
 * Carries the three bearer settings sent in a Bearer SetState request: which bearers relay, which
 * are enabled, and whether relaying is promiscuous. The values are plain Integers stored by the
 * setters and returned by the getters with no checking. All three are marked required in the
 * Swagger model, yet a null one is omitted from the JSON by NON_NULL.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetState API for the Bearer model")
public class BearerSetStateRequest  extends CSRModelMessage  {
  
  
  /**
   * Bit field with one bit per bearer, so a value of 3 sets the two lowest bits and marks two
   * bearers as relay targets.
   */
  private Integer bearerRelayActive = null;
  
  private Integer bearerEnabled = null;
  
  /**
   * Kept as an Integer, so the JSON holds a number rather than true or false.
   */
  private Integer bearerPromiscuous = null;
  
  
   /**
   * Bit field of active relay bearers that are used to relay messages to.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("BearerRelayActive")
  @ApiModelProperty(required = true, value = "Bit field of active relay bearers that are used to relay messages to.")
  public Integer getBearerRelayActive() {
    return bearerRelayActive;
  }

  public void setBearerRelayActive(Integer bearerRelayActive) {
    this.bearerRelayActive = bearerRelayActive;
  }
  
  
   /**
   * Bit field of enabled bearers.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("BearerEnabled")
  @ApiModelProperty(required = true, value = "Bit field of enabled bearers.")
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
  @ApiModelProperty(required = true, value = "Relay all messages, regardless of MAC")
  public Integer getBearerPromiscuous() {
    return bearerPromiscuous;
  }

  public void setBearerPromiscuous(Integer bearerPromiscuous) {
    this.bearerPromiscuous = bearerPromiscuous;
  }
  
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BearerSetStateRequest {\n");
    
    sb.append("  BearerRelayActive: ").append(bearerRelayActive).append("\n");
    sb.append("  BearerEnabled: ").append(bearerEnabled).append("\n");
    sb.append("  BearerPromiscuous: ").append(bearerPromiscuous).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
