/*
 * Request body for changing a light's colour temperature, giving the target temperature and the
 * time over which to move to it. Both values are documented as required, map to the keys
 * ColorTemperature and TempDuration, and are omitted from JSON while null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetColorTemp API for the Light model")
public class LightSetColorTempRequest extends CSRModelMessage {
    /**
     * No unit or range is fixed or checked here; both integers are sent exactly as set.
     */
    private Integer colorTemperature = null;
    /**
     * A TempDuration of 0 is sent as 0, which is distinct from null; a null value drops the key.
     */
    private Integer tempDuration = null;


    /**
     * Colour temperature
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("ColorTemperature")
    @ApiModelProperty(required = true, value = "Colour temperature")
    public Integer getColorTemperature() {
        return colorTemperature;
    }
    public void setColorTemperature(Integer colorTemperature) {
        this.colorTemperature = colorTemperature;
    }

    /**
     * Time over which colour temperature will change
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("TempDuration")
    @ApiModelProperty(required = true, value = "Time over which colour temperature will change")
    public Integer getTempDuration() {
        return tempDuration;
    }
    public void setTempDuration(Integer tempDuration) {
        this.tempDuration = tempDuration;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class LightSetColorTempRequest {\n");

        sb.append("  ColorTemperature: ").append(colorTemperature).append("\n");
        sb.append("  TempDuration: ").append(tempDuration).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
