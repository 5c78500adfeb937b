/*
 * Carries a site as returned by the get-site call: its id, name, state text and a list of
 * SiteInfoObject entries for its meshes and gateways. Jackson maps the fields to site_id, name,
 * state and meshes as named on the getters, and skips any that are null when writing. toString
 * embeds each mesh's own multi-line text inside the meshes line.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Site Info Object returned for Get Site Call.")
public class SiteInfoResponse extends CSRModelMessage {

    private String siteId = null;

    private String name = null;

    /**
     * Held as a free string; the documented active, inactive or deleted values are not checked
     * here, so any text is accepted.
     */
    private String state = null;

    /**
     * Empty by default, so a site without meshes still writes an empty array rather than omitting
     * the key.
     */
    private List<SiteInfoObject> meshes = new ArrayList<SiteInfoObject>();

    public SiteInfoResponse() {
    }


    /**
     * Site ID
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("site_id")
    @ApiModelProperty(required = false, value = "Site ID")
    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * Site Name
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("name")
    @ApiModelProperty(required = false, value = "Site Name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * State of Site: active, inactive or deleted.
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("state")
    @ApiModelProperty(required = false, value = "State of Site: active, inactive or deleted.")
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Array of meshes and gateways associated with the site.
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("meshes")
    @ApiModelProperty(required = false, value = "Array of meshes and gateways associated with the site.")
    public List<SiteInfoObject> getMeshes() {
        // Hands back the live list rather than a copy.
        return meshes;
    }

    public void setMeshes(List<SiteInfoObject> meshes) {
        this.meshes = meshes;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class SiteInfoResponse {\n");

        sb.append("  site_id: ").append(siteId).append("\n");
        sb.append("  name: ").append(name).append("\n");
        sb.append("  state: ").append(state).append("\n");
        // List.toString calls each SiteInfoObject's toString, so every mesh adds its own class
        // header and lines between the brackets.
        sb.append("  meshes: ").append(meshes).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
