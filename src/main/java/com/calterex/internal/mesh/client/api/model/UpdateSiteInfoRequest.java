/*
 * Carries changes to a site: a new name, a state, and the meshes and gateways tied to it, each a
 * SiteInfoObject. Name and state start null and stay out of the JSON until set, so a request can
 * touch just one of them. Meshes starts as an empty list, so it serializes as an empty array
 * unless replaced.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Request Object for updating site information.")
public class UpdateSiteInfoRequest extends CSRModelMessage {
  
  /**
   * State of Site. One of active, inactive or deleted
   */
  public enum StateEnum {
    /**
     * The constants are lower case because, under Jackson's default enum handling, their names are
     * the JSON text: active, inactive or deleted exactly as written.
     */
    active,  inactive,  deleted,
  }
  private String name = null;
  private StateEnum state = null;
  private List<SiteInfoObject> meshes = new ArrayList<SiteInfoObject>();
  
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("name")
  @ApiModelProperty(required = false, value = "Name of Site.")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("state")
  @ApiModelProperty(required = false, value = "State of Site. One of active, inactive or deleted")
  public StateEnum getState() {
    return state;
  }
  public void setState(StateEnum state) {
    this.state = state;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("meshes")
  @ApiModelProperty(required = false, value = "Array of meshes and gateways associated with the site.")
  public List<SiteInfoObject> getMeshes() {
    return meshes;
  }
  /**
   * Stores the given list reference itself. Passing null makes NON_NULL omit the meshes key.
   */
  public void setMeshes(List<SiteInfoObject> meshes) {
    this.meshes = meshes;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UpdateSiteInfoRequest {\n");
    
    sb.append("  name: ").append(name).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("  meshes: ").append(meshes).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
