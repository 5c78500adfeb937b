/*
 * Carries changes to a tenant's name and state. Both start null, and because of NON_NULL only the
 * ones a caller sets appear in the JSON. The state values match UpdateSiteInfoRequest, but this
 * StateEnum is a separate type.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for Updating tenant information.")
public class UpdateTenantInfoRequest extends CSRModelMessage {
  
  /**
   * State of Tenant.
   */
  public enum StateEnum {
    /**
     * The constant names are the wire values under Jackson's default enum handling, hence the
     * lower case.
     */
    active,  inactive,  deleted,
  }
  private String name = null;
  private StateEnum state = null;
  
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("name")
  @ApiModelProperty(required = false, value = "Name of Tenant")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("state")
  @ApiModelProperty(required = false, value = "State of Tenant.")
  public StateEnum getState() {
    return state;
  }
  public void setState(StateEnum state) {
    this.state = state;
  }

  /**
   * Unset fields print as null here, although the JSON leaves them out.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UpdateTenantInfoRequest {\n");
    
    sb.append("  name: ").append(name).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
