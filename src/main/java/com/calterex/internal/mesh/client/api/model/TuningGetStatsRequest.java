/*
 * Holds the reply part numbers a GetStats call asks for, written under the JSON key
 * MissingReplyParts.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the GetStats call of the Tuning model. The list starts empty, so it is written as []
 * until parts are set.
 */
@ApiModel(description = "Request Object for GetStats API for the Tuning model")
public class TuningGetStatsRequest extends CSRModelMessage {

    /**
     * The list is not null by default, so NON_NULL does not drop it. Only
     * setMissingReplyParts(null) removes the key.
     */
    private List<Integer> missingReplyParts = new ArrayList<Integer>();

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("MissingReplyParts")
    @ApiModelProperty(required = true, value = "Reply parts the device is asked to send")
    public List<Integer> getMissingReplyParts() {
        // Returns the stored list, not a copy, so parts can be added with
        // getMissingReplyParts().add(n) without calling the setter.
        return missingReplyParts;
    }

    public void setMissingReplyParts(List<Integer> missingReplyParts) {
        this.missingReplyParts = missingReplyParts;
    }


    @Override
    public String toString() {
        return "class TuningGetStatsRequest {\n" +
               "  MissingReplyParts: " + missingReplyParts + "\n" +
               "}\n";
    }
}
