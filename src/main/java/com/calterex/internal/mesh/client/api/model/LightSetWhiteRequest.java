/*
 * Carries the body of a set-white call for a light: a white level and a duration, both nullable
 * Integers sent under the PascalCase keys Level and Duration. A null value drops its key from the
 * JSON. Nothing here enforces the Swagger required flags or bounds either number.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetWhite API for the Light model")
public class LightSetWhiteRequest extends CSRModelMessage {

    /**
     * Both start null, so a request carries no data until both setters are called.
     */
    private Integer level = null;
    private Integer duration = null;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Level")
    @ApiModelProperty(required = true, value = "White level")
    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Duration")
    @ApiModelProperty(required = true, value = "Time before light reaches desired level")
    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }


    @Override
    public String toString() {
        return "class LightSetWhiteRequest {\n" +
               "  Level: " + level + "\n" +
               "  Duration: " + duration + "\n" +
               "}\n";
    }
}
