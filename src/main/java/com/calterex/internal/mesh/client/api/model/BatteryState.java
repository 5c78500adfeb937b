/*
 * Holds one device's battery report from a state query: the level, a state code and the DeviceID
 * of the device that answered. It is collected into BatteryStateResponse.state. Fields are
 * optional, stay null when their key is absent, and are omitted from the output when null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Battery State response object")
public class BatteryState extends CSRModelMessage
{
	/**
	 * Neither value is range-checked or interpreted here. Whatever integer the JSON holds is
	 * stored as is, and a missing key leaves null rather than 0.
	 */
	private Integer batteryLevel = null;
	private Integer batteryState = null;
	private Integer deviceId = null;

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("BatteryLevel")
	@ApiModelProperty(required = false, value = "Battery level")
	public Integer getBatteryLevel()
	{
		return batteryLevel;
	}

	public void setBatteryLevel(Integer batteryLevel)
	{
		this.batteryLevel = batteryLevel;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("BatteryState")
	@ApiModelProperty(required = false, value = "State of the battery")
	public Integer getBatteryState()
	{
		return batteryState;
	}

	public void setBatteryState(Integer batteryState)
	{
		this.batteryState = batteryState;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	public Integer getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(Integer deviceId)
	{
		this.deviceId = deviceId;
	}

	@Override
	public String toString()  {
		return "class BatteryState {\n" +
				"  BatteryLevel: " + batteryLevel + "\n" +
				"  BatteryState: " + batteryState + "\n" +
				"  DeviceID: " + deviceId + "\n" +
				"}\n";
	}
}
