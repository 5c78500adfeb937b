/*
 * Wraps one boxed value. Jackson writes it under the key Interval and reads it back through
 * setInterval.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Body of the SetState call of the Time model.
 */
@ApiModel(description = "Request Object for SetState API for the Time model")
public class TimeSetStateRequest extends CSRModelMessage {

    /**
     * No unit or range is checked here, so the value goes out as given. A null interval drops the
     * Interval key from the JSON.
     */
    private Integer interval = null;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Interval")
    @ApiModelProperty(required = true, value = "Interval between time broadcasts")
    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }


    @Override
    public String toString() {
        return "class TimeSetStateRequest {\n" +
               "  Interval: " + interval + "\n" +
               "}\n";
    }
}
