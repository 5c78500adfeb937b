/*
 * Records one device's attention state as reported in a state response: the attract flag, its
 * duration and the DeviceID of the answering device. AttentionStateResponse holds a list of these.
 * Every field is optional, and null fields are left out when the object is written back to JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Attention State response object")
public class AttentionState extends CSRModelMessage
{
	private AttentionState.AttractAttentionEnum attractAttention = null;
	private Integer duration = null;
	private Integer deviceId = null;

	/**
	 * Enable or disable attracting of attention
	 */
	public static enum AttractAttentionEnum
	{

		/**
		 * The constant names are the wire values. By default Jackson reads and writes False and
		 * True as these exact strings, so renaming a constant changes the JSON.
		 */
		False,
		True
	};

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("AttractAttention")
	@ApiModelProperty(required = false, value = "Enable or disable attracting of attention")
	public AttentionState.AttractAttentionEnum getAttractAttention()
	{
		return attractAttention;
	}

	public void setAttractAttention(AttentionState.AttractAttentionEnum attractAttention)
	{
		this.attractAttention = attractAttention;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("Duration")
	@ApiModelProperty(required = false, value = "Duration for attracting attention")
	public Integer getDuration()
	{
		return duration;
	}

	public void setDuration(Integer duration)
	{
		this.duration = duration;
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

	/**
	 * Prints DeviceID last to mirror the field order; unset values appear as null.
	 */
	@Override
	public String toString()  {
		return "class AttentionState {\n" +
				"  AttractAttention: " + attractAttention + "\n" +
				"  Duration: " + duration + "\n" +
				"  DeviceID: " + deviceId + "\n" +
				"}\n";
	}
}
