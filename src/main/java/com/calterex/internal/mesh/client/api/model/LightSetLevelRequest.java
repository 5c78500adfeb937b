package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Body of the SetLevel call. The level is boxed and starts null, so an unset level is left out of
 * the JSON.
 */
@ApiModel(description = "Request Object for SetLevel API for the Light model")
public class LightSetLevelRequest extends CSRModelMessage {

    private Integer level = null;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Level")
    @ApiModelProperty(required = true, value = "Light level")
    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }


    @Override
    public String toString() {
        return "class LightSetLevelRequest {\n" +
               "  Level: " + level + "\n" +
               "}\n";
    }
}
