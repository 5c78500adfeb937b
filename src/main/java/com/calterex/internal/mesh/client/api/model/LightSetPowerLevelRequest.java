/*
 * Request body that sets a light's power state and drives its level through a timed envelope:
 * reach Level over LevelDuration, hold for Sustain, then fade to zero over Decay. All five fields
 * are documented as required, serialize under capitalised keys, and are omitted while null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetPowerLevel API for the Light model")
public class LightSetPowerLevelRequest extends CSRModelMessage {
    /**
     * By default Jackson writes these by name, so the JSON value is the exact text Off, On,
     * Standby or OnFromStandby rather than an ordinal.
     */
    public enum PowerEnum {
        Off,     On,     Standby,     OnFromStandby, 
    };
    private PowerEnum power = null;
    /**
     * Level and the three timings are plain Integers with no range check; a null value leaves the
     * key out rather than sending 0.
     */
    private Integer level = null;
    private Integer levelDuration = null;
    /**
     * For example, Level 50, LevelDuration 2, Sustain 10 and Decay 3 describe a ramp up over 2, a
     * hold for 10 and a fade to zero over 3.
     */
    private Integer sustain = null;
    private Integer decay = null;


    /**
     * Power state
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Power")
    @ApiModelProperty(required = true, value = "Power state")
    public PowerEnum getPower() {
        return power;
    }
    public void setPower(PowerEnum power) {
        this.power = power;
    }

    /**
     * Light level
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Level")
    @ApiModelProperty(required = true, value = "Light level")
    public Integer getLevel() {
        return level;
    }
    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * Time before light reaches desired level
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("LevelDuration")
    @ApiModelProperty(required = true, value = "Time before light reaches desired level")
    public Integer getLevelDuration() {
        return levelDuration;
    }
    public void setLevelDuration(Integer levelDuration) {
        this.levelDuration = levelDuration;
    }

    /**
     * Time that light will stay at desired level
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Sustain")
    @ApiModelProperty(required = true, value = "Time that light will stay at desired level")
    public Integer getSustain() {
        return sustain;
    }
    public void setSustain(Integer sustain) {
        this.sustain = sustain;
    }

    /**
     * Time over which light will decay to zero light level
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Decay")
    @ApiModelProperty(required = true, value = "Time over which light will decay to zero light level")
    public Integer getDecay() {
        return decay;
    }
    public void setDecay(Integer decay) {
        this.decay = decay;
    }

    /**
     * Prints fields in the order Power, Level, LevelDuration, Sustain, Decay, with null for any
     * that is unset.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class LightSetPowerLevelRequest {\n");

        sb.append("  Power: ").append(power).append("\n");
        sb.append("  Level: ").append(level).append("\n");
        sb.append("  LevelDuration: ").append(levelDuration).append("\n");
        sb.append("  Sustain: ").append(sustain).append("\n");
        sb.append("  Decay: ").append(decay).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
