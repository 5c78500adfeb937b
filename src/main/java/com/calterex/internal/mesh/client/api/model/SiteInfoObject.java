/*
 * Holds one mesh of a site together with the UUIDs of the gateways attached to it, and is used as
 * the element type of SiteInfoResponse's meshes list. Jackson maps the two fields to the keys
 * mesh_id and gateways_uuid named on the getters, and leaves out any value that is null when
 * writing.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Info Object of a site's meshes and gateway sent along with Create, Update and Get Site Info calls.")
public class SiteInfoObject extends CSRModelMessage {


    
    private String meshId = null;

    public SiteInfoObject() {
    }

    
    /**
     * Starts as an empty list, so with NON_NULL it is still written as [] unless a caller sets it
     * to null.
     */
    private List<String> gatewaysUuid = new ArrayList<String>();

    /**
     * Mesh ID
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("mesh_id")
    @ApiModelProperty(required = false, value = "Mesh ID")
    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    /**
     * Gateway UUID
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("gateways_uuid")
    @ApiModelProperty(required = false, value = "Gateway UUID")
    public List<String> getGatewaysUuid() {
        // Returns the stored list itself, not a copy, so adding to it changes this object.
        return gatewaysUuid;
    }

    public void setGatewaysUuid(List<String> gatewaysUuid) {
        this.gatewaysUuid = gatewaysUuid;
    }


    @Override
    public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SiteInfoObject {\n");

    sb.append("  mesh_id: ").append(meshId).append("\n");
    sb.append("  gateways_uuid: ").append(gatewaysUuid).append("\n");
    sb.append("}\n");
    return sb.toString();
    }
}
