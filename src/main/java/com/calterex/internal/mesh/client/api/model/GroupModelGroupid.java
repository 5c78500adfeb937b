/*
 * Holds one group assignment as reported back by a device: the model, the index within that model,
 * an instance, the group identifier and the ID of the device that answered. It is the element type
 * of the list inside GroupModelGroupidResponse, and it has the same four fields as
 * GroupSetModelGroupidRequest plus DeviceID.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Group ModelGroupid response object")
public class GroupModelGroupid extends CSRModelMessage {
    /**
     * Unlike the request classes, every property is marked optional, so a partial reply leaves the
     * missing fields null and Jackson omits them when writing.
     */
    private Integer model = null;
    private Integer groupIndex = null;
    private Integer instance = null;
    private Integer groupId = null;
    /**
     * Of the classes here, only the reply records carry DeviceID; the get and set requests have no
     * such field.
     */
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
     * Index of the GroupID in this model
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("GroupIndex")
    @ApiModelProperty(required = false, value = "Index of the GroupID in this model")
    public Integer getGroupIndex() {
        return groupIndex;
    }
    public void setGroupIndex(Integer groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * Instance of the group
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Instance")
    @ApiModelProperty(required = false, value = "Instance of the group")
    public Integer getInstance() {
        return instance;
    }
    public void setInstance(Integer instance) {
        this.instance = instance;
    }

    /**
     * Group identifier
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("GroupID")
    @ApiModelProperty(required = false, value = "Group identifier")
    public Integer getGroupId() {
        return groupId;
    }
    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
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
     * Labels reuse the JSON key names, and unset fields print as null; for example, a record with
     * only Model 4 set shows Model: 4 followed by four null lines.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class GroupModelGroupid {\n");

        sb.append("  Model: ").append(model).append("\n");
        sb.append("  GroupIndex: ").append(groupIndex).append("\n");
        sb.append("  Instance: ").append(instance).append("\n");
        sb.append("  GroupID: ").append(groupId).append("\n");
        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
