/*
 * Request body that assigns a group identifier to a given model, group index and instance; every
 * field is documented as required. It carries the same Model and GroupIndex keys as the get
 * request plus Instance and GroupID, all mapped by Jackson to capitalised keys and left out while
 * null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetModelGroupid API for the Group model")
public class GroupSetModelGroupidRequest extends CSRModelMessage {
    /**
     * Boxed so that an unset value stays null and is left out of the JSON rather than sent as 0;
     * because required = true is only Swagger metadata, an object missing any of the four fields
     * serializes without that key.
     */
    private Integer model = null;
    private Integer groupIndex = null;
    private Integer instance = null;
    private Integer groupId = null;


    /**
     * Model number
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Model")
    @ApiModelProperty(required = true, value = "Model number")
    public Integer getModel() {
        return model;
    }
    public void setModel(Integer model) {
        this.model = model;
    }

    /**
     * Index of the group
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("GroupIndex")
    @ApiModelProperty(required = true, value = "Index of the group")
    public Integer getGroupIndex() {
        return groupIndex;
    }
    public void setGroupIndex(Integer groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * Instance of the group
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Instance")
    @ApiModelProperty(required = true, value = "Instance of the group")
    public Integer getInstance() {
        return instance;
    }
    public void setInstance(Integer instance) {
        this.instance = instance;
    }

    /**
     * Group identifier
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("GroupID")
    @ApiModelProperty(required = true, value = "Group identifier")
    public Integer getGroupId() {
        return groupId;
    }
    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    /**
     * For example, Model 4, GroupIndex 0, Instance 1 and GroupID 2 print as four labelled lines
     * between the class header and the closing brace.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class GroupSetModelGroupidRequest {\n");

        sb.append("  Model: ").append(model).append("\n");
        sb.append("  GroupIndex: ").append(groupIndex).append("\n");
        sb.append("  Instance: ").append(instance).append("\n");
        sb.append("  GroupID: ").append(groupId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
