/*
 * Holds one device's reported light state: power mode, overall level, red, green and blue levels,
 * colour temperature, a supports bit field and the id of the device that answered.
 * LightStateResponse carries a list of these, one per entry. Every property is optional and
 * omitted from JSON when null. A reply that reports only some values therefore yields an object
 * whose other getters return null, so callers must null-check before unboxing to int.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Light State response object")
public class LightState extends CSRModelMessage {

    private PowerEnum power = null;
    private Integer level = null;
    private Integer red = null;
    private Integer green = null;
    private Integer blue = null;
    private Integer colorTemperature = null;
    /**
     * Kept as a raw Integer; no meaning for individual bits is defined in this class, so a caller
     * tests them with a mask such as (supports & mask) != 0.
     */
    private Integer supports = null;
    /**
     * Serialized under DeviceID, the same key LightWhite, ObjectTransfer and OpcodeMessage use,
     * which lets a caller match an entry to its device.
     */
    private Integer deviceId = null;

    /**
     * Under Jackson's default enum handling, power is read and written by constant name. The JSON
     * must spell it exactly, for example OnFromStandby, and an unknown name fails deserialization.
     * Renaming or adding a constant changes the accepted text.
     */
    public enum PowerEnum {
        Off,
        On,
        Standby,
        OnFromStandby
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Power")
    @ApiModelProperty(required = false, value = "Power state")
    public PowerEnum getPower() {
        return power;
    }

    public void setPower(PowerEnum power) {
        this.power = power;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Level")
    @ApiModelProperty(required = false, value = "Light level")
    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Red")
    @ApiModelProperty(required = false, value = "Red light level")
    public Integer getRed() {
        return red;
    }

    public void setRed(Integer red) {
        this.red = red;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Green")
    @ApiModelProperty(required = false, value = "Green light level")
    public Integer getGreen() {
        return green;
    }

    public void setGreen(Integer green) {
        this.green = green;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Blue")
    @ApiModelProperty(required = false, value = "Blue light level")
    public Integer getBlue() {
        return blue;
    }

    public void setBlue(Integer blue) {
        this.blue = blue;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ColorTemperature")
    @ApiModelProperty(required = false, value = "Colour temperature")
    public Integer getColorTemperature() {
        return colorTemperature;
    }

    public void setColorTemperature(Integer colorTemperature) {
        this.colorTemperature = colorTemperature;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Supports")
    @ApiModelProperty(required = false, value = "Bit field of supported light behaviour")
    public Integer getSupports() {
        return supports;
    }

    public void setSupports(Integer supports) {
        this.supports = supports;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceID")
    @ApiModelProperty(required = false, value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }


    /**
     * Lines print in field order, and LightStateResponse embeds this multi-line text when it
     * prints its list.
     */
    @Override
    public String toString() {
        return "class LightState {\n" +
               "  Power: " + power + "\n" +
               "  Level: " + level + "\n" +
               "  Red: " + red + "\n" +
               "  Green: " + green + "\n" +
               "  Blue: " + blue + "\n" +
               "  ColorTemperature: " + colorTemperature + "\n" +
               "  Supports: " + supports + "\n" +
               "  DeviceID: " + deviceId + "\n" +
               "}\n";
    }
}
