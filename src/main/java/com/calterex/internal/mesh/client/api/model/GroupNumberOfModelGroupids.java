/*
 * Records how many group slots a device reports for one model, along with the model number and the
 * reporting device's ID; it is the element type of the GroupNumberOfModelGroupidsResponse list.
 * All three properties are optional, and Jackson writes them under capitalised keys and leaves out
 * nulls.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Group NumberOfModelGroupids response object")
public class GroupNumberOfModelGroupids extends CSRModelMessage {
    private Integer model = null;
    /**
     * NumGroups is carried as-is with no range check, and it stays null rather than 0 when not
     * reported, so a reader must test for null before unboxing it to int.
     */
    private Integer numGroups = null;
    private Integer deviceId = null;


    /**
     * Model number
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Model")
    @ApiModelProperty(required = false, value = "Model number")
    public Integer getModel() {
        return model;
    }
    public void setModel(Integer model) {
        this.model = model;
    }

    /**
     * Number of model groups
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("NumGroups")
    @ApiModelProperty(required = false, value = "Number of model groups")
    public Integer getNumGroups() {
        return numGroups;
    }
    public void setNumGroups(Integer numGroups) {
        this.numGroups = numGroups;
    }

    /**
     * Id of the responding device
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceID")
    @ApiModelProperty(required = false, value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Prints every field even when it is null, unlike the JSON form, which omits nulls.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class GroupNumberOfModelGroupids {\n");

        sb.append("  Model: ").append(model).append("\n");
        sb.append("  NumGroups: ").append(numGroups).append("\n");
        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
