/*
 * Holds one stored action read back from a device: the device, the action ID, an untyped action
 * payload, and its timing (start time, repeat interval, repeat count and time type). Jackson maps
 * each field to the key on its getter and omits nulls when writing. toString lists every field for
 * logs.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Get Action Ack response object")
public class ActionGetActionAck  extends CSRModelMessage {

	/**
	 * Defaults to 0 rather than null, like StartTime and RepeatInterval. Unlike the Integer
	 * fields, these are written as 0 when never set instead of being omitted.
	 */
	private Long deviceId = 0L;
	private Integer actionId = null;
	/**
	 * Declared as Object, so Jackson fills it with whatever structure the JSON holds, such as a
	 * map for an object or a list for an array. Callers must cast it.
	 */
	private Object action = null;
	private Long startTime = 0L;
	private Long repeatInterval = 0L;
	/**
	 * Left null by default, so a reply without NumRepeats can be told apart from zero repeats.
	 */
	private Integer numRepeats = null;
	/**
	 * Null until set. The JSON value must match one of the TimeTypeEnum names exactly for
	 * Jackson's default enum reading.
	 */
	private TimeTypeEnum timeType = null;

	/**
	 * Device ID the action belongs to.
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Device Id for which the action needs to be set .")
	public Long getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}
	/**
	 * Unique Id for each action.
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("ActionID")
	@ApiModelProperty(required = false, value = "Unique Id for each action .")
	public Integer getActionId() {
		return actionId;
	}
	public void setActionId(Integer actionId) {
		this.actionId = actionId;
	}
	/**
	 * Parameters regarding the Action
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("Action")
	@ApiModelProperty(required = false, value = "The actual Action Object")
	public Object getAction() {
		return action;
	}
	public void setAction(Object action) {
		this.action = action;
	}
	/**
	 * Time for which Action is scheduled .
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("StartTime")
	@ApiModelProperty(required = false, value = "Time for which Action is scheduled .")
	public Long getStartTime() {
		return startTime;
	}
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	/**
	 * Repeat Interval For the Action .
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("RepeatInterval")
	@ApiModelProperty(required = false, value = "Repeat Interval For the Action .")
	public Long getRepeatInterval() {
		return repeatInterval;
	}
	public void setRepeatInterval(Long repeatInterval) {
		this.repeatInterval = repeatInterval;
	}
	/**
	 * Number of times Action Needs to be repeated .
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("NumRepeats")
	@ApiModelProperty(required = false, value = "Number of times Action Needs to be repeated .")
	public Integer getNumRepeats() {
		return numRepeats;
	}
	public void setNumRepeats(Integer numRepeats) {
		this.numRepeats = numRepeats;
	}
	/**
	 * Actuator type. The Type field is the actuator type value being set.
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("TimeType")
	@ApiModelProperty(required = false, value = "Actuator type. The Type field is the actuator type value being set.")
	public TimeTypeEnum getTimeType() {
		return timeType;
	}
	public void setTimeType(TimeTypeEnum timeType) {
		this.timeType = timeType;
	}

	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class ActionGetActionAck {\n");

		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("  ActionID: ").append(actionId).append("\n");
		// Appends the payload's own toString, so a map payload prints as key=value pairs in
		// braces.
		sb.append("  Action: ").append(action).append("\n");
		sb.append("  StartTime: ").append(startTime).append("\n");
		sb.append("  RepeatInterval: ").append(repeatInterval).append("\n");
		sb.append("  NumRepeats: ").append(numRepeats).append("\n");
		sb.append("  TimeType: ").append(timeType).append("\n");
		sb.append("}\n");
		return sb.toString();
	}


	/**
	 * These four names are the only TimeType strings Jackson's default enum handling accepts, and
	 * they are written back unchanged.
	 */
	public enum TimeTypeEnum {
		ABSOLUTE_NO_REPEAT,ABSOLUTE_REPEAT,RELATIVE_NO_REPEAT,RELATIVE_REPEAT
	}
}
