/*
 * Holds one boxed action ID. Jackson writes it under the key ActionID and reads that key back
 * through setActionId.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Body of the Get call of the Action model: the action to read back.
 */
@ApiModel(description = "Request Object for Get API for the Action model")
public class ActionGetRequest extends CSRModelMessage {

    /**
     * Stays null until set, and a null ID leaves the ActionID key out of the JSON.
     */
    private Integer actionId = null;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ActionID")
    @ApiModelProperty(required = true, value = "Id of the action to fetch")
    public Integer getActionId() {
        return actionId;
    }

    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }


    /**
     * An unset ID prints as null here, though the JSON leaves it out.
     */
    @Override
    public String toString() {
        return "class ActionGetRequest {\n" +
               "  ActionID: " + actionId + "\n" +
               "}\n";
    }
}
