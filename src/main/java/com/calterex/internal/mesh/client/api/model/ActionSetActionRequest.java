/*
 * Holds a request that schedules an action on one device. It is a mutable bean that Jackson turns
 * to and from JSON through its annotated getters and setters, and Swagger annotations describe it
 * for the API documentation. Each property maps to a capitalised JSON name, and a null property is
 * left out of the JSON rather than written as null. toString prints the same names, one per line.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object of Message API for model Watchdog
 */
@ApiModel(description = "Request Object of Message API for model Watchdog")
public class ActionSetActionRequest extends CSRModelMessage {
    /**
     * Both ids start null, so an unset id is simply absent from the serialized JSON. The required
     * flag on their getters only documents the need; this class does not check it.
     */
    private Integer deviceId = null;
    private Integer actionId = null;

    /**
     * Declared as Object, so Jackson writes whatever value is stored. On reading, Jackson fills it
     * with a generic structure such as a map, list, string or number rather than a specific action
     * type.
     */
    private Object action = null;

    /**
     * The timing fields are boxed so each can stay null and be dropped from the JSON independently
     * of the others, instead of defaulting to zero.
     */
    private Integer startTime = null;
    private Integer repeatInterval = null;
    private Integer numRepeats = null;
    /**
     * 0=ABSOLUTE_NO_REPEAT, 1=ABSOLUTE_REPEAT, 2=RELATIVE_NO_REPEAT, 3=RELATIVE_REPEAT
     */
    public enum TimeTypeEnum {
        /**
         * Declaration order fixes ordinal(): ABSOLUTE_NO_REPEAT is 0 and RELATIVE_REPEAT is 3,
         * matching the numbering above, so reordering or inserting constants shifts that mapping
         * for anything that relies on ordinals. Jackson by default writes the constant name, such
         * as RELATIVE_REPEAT, not the number.
         */
        ABSOLUTE_NO_REPEAT, ABSOLUTE_REPEAT, RELATIVE_NO_REPEAT, RELATIVE_REPEAT,
    };
    private TimeTypeEnum timeType = null;

    /**
     * Device Id for which the action needs to be set .
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceID")
    @ApiModelProperty(required = true, value = "Device Id for which the action needs to be set .")
    public Integer getDeviceId() {
        return deviceId;
    }
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Unique Id for each action .
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("ActionID")
    @ApiModelProperty(required = true, value = "Unique Id for each action .")
    public Integer getActionId() {
        return actionId;
    }
    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }

    /**
     * The actual Action Object
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Action")
    @ApiModelProperty(required = true, value = "The actual Action Object")
    public Object getAction() {
        return action;
    }
    public void setAction(Object action) {
        this.action = action;
    }

    /**
     * Time for which Action is scheduled .
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("StartTime")
    @ApiModelProperty(required = true, value = "Time for which Action is scheduled .")
    public Integer getStartTime() {
        return startTime;
    }
    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    /**
     * Repeat Interval For the Action .
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("RepeatInterval")
    @ApiModelProperty(required = true, value = "Repeat Interval For the Action .")
    public Integer getRepeatInterval() {
        return repeatInterval;
    }
    public void setRepeatInterval(Integer repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    /**
     * Number of times Action Needs to be repeated .
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("NumRepeats")
    @ApiModelProperty(required = false, value = "Number of times Action Needs to be repeated .")
    public Integer getNumRepeats() {
        return numRepeats;
    }
    public void setNumRepeats(Integer numRepeats) {
        this.numRepeats = numRepeats;
    }

    /**
     * 0=ABSOLUTE_NO_REPEAT, 1=ABSOLUTE_REPEAT, 2=RELATIVE_NO_REPEAT, 3=RELATIVE_REPEAT
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("TimeType")
    @ApiModelProperty(required = false, value = "0=ABSOLUTE_NO_REPEAT, 1=ABSOLUTE_REPEAT, 2=RELATIVE_NO_REPEAT, 3=RELATIVE_REPEAT")
    public TimeTypeEnum getTimeType() {
        return timeType;
    }
    public void setTimeType(TimeTypeEnum timeType) {
        this.timeType = timeType;
    }


    /**
     * Appends each field after the same label its JSON property uses. A null field prints as the
     * text null, and Action prints through its own toString.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class ActionSetActionRequest {\n");

        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("  ActionID: ").append(actionId).append("\n");
        sb.append("  Action: ").append(action).append("\n");
        sb.append("  StartTime: ").append(startTime).append("\n");
        sb.append("  RepeatInterval: ").append(repeatInterval).append("\n");
        sb.append("  NumRepeats: ").append(numRepeats).append("\n");
        sb.append("  TimeType: ").append(timeType).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
