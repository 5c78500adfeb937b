/*
 * Request body naming the model and group index whose group identifier should be read; a mutable
 * holder whose getters Jackson maps to the capitalised keys Model and GroupIndex.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for GetModelGroupid API for the Group model")
public class GroupGetModelGroupidRequest extends CSRModelMessage {
    /**
     * Both fields start null and are omitted from the JSON until set; required = true in the
     * Swagger annotation documents the contract but nothing here enforces it, so a caller has to
     * set both before sending.
     */
    private Integer model = null;
    private Integer groupIndex = null;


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

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class GroupGetModelGroupidRequest {\n");

        sb.append("  Model: ").append(model).append("\n");
        sb.append("  GroupIndex: ").append(groupIndex).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
