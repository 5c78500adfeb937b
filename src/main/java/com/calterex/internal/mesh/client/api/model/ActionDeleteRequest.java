package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Body of the Delete call of the Action model: a bit field of the action IDs to delete, the same
 * field the DeleteAck answer carries.
 */
@ApiModel(description = "Request Object for Delete API for the Action model")
public class ActionDeleteRequest extends CSRModelMessage {

    private Integer actionIds = null;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ActionIDS")
    @ApiModelProperty(required = true, value = "Bit field of the action IDs to delete")
    public Integer getActionIds() {
        return actionIds;
    }

    public void setActionIds(Integer actionIds) {
        this.actionIds = actionIds;
    }


    @Override
    public String toString() {
        return "class ActionDeleteRequest {\n" +
               "  ActionIDS: " + actionIds + "\n" +
               "}\n";
    }
}
