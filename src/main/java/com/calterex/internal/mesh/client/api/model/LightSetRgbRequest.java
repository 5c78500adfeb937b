/*
 * Carries the body of a set-RGB call for a light: an overall level, three colour channel levels
 * and a transition duration. Each value is a nullable Integer exchanged as JSON through Jackson.
 * Each getter fixes a PascalCase JSON key and skips that key when the value is null, so a request
 * built without calling a setter leaves the key out instead of sending null. The required flags
 * only shape the Swagger description, and nothing in this class checks that a value was set or
 * lies in any range.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetRgb API for the Light model")
public class LightSetRgbRequest extends CSRModelMessage {

    /**
     * Every field starts null, so a fresh instance serializes to an empty JSON object until the
     * setters are called.
     */
    private Integer level = null;
    private Integer red = null;
    private Integer green = null;
    private Integer blue = null;
    private Integer colorDuration = null;

    /**
     * The key is fixed here rather than taken from the field name, and Jackson applies it to
     * setLevel too, so incoming "Level" is read through the setter. Renaming the field leaves the
     * wire format unchanged.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Level")
    @ApiModelProperty(required = true, value = "Light level")
    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Red")
    @ApiModelProperty(required = true, value = "Red light level")
    public Integer getRed() {
        return red;
    }

    public void setRed(Integer red) {
        this.red = red;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Green")
    @ApiModelProperty(required = true, value = "Green light level")
    public Integer getGreen() {
        return green;
    }

    public void setGreen(Integer green) {
        this.green = green;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Blue")
    @ApiModelProperty(required = true, value = "Blue light level")
    public Integer getBlue() {
        return blue;
    }

    public void setBlue(Integer blue) {
        this.blue = blue;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ColorDuration")
    @ApiModelProperty(required = true, value = "Time over which the colour will change")
    public Integer getColorDuration() {
        return colorDuration;
    }

    public void setColorDuration(Integer colorDuration) {
        this.colorDuration = colorDuration;
    }


    /**
     * Labels match the JSON keys, and unset values print as the word null.
     */
    @Override
    public String toString() {
        return "class LightSetRgbRequest {\n" +
               "  Level: " + level + "\n" +
               "  Red: " + red + "\n" +
               "  Green: " + green + "\n" +
               "  Blue: " + blue + "\n" +
               "  ColorDuration: " + colorDuration + "\n" +
               "}\n";
    }
}
