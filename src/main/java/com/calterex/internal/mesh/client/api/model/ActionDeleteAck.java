/*
 * Carries one device's acknowledgement of deleted actions as a bit mask and the device ID. Jackson
 * maps them to the ActionIDS and DeviceID keys and omits either one when it is null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Action DeleteAck response object")
public class ActionDeleteAck extends CSRModelMessage {

	/**
	 * With the lowest bit as action 1, a mask of 6 (binary 110) reports actions 2 and 3 deleted.
	 */
	private Integer actionIds = null;
	/**
	 * Boxed, so a reply without DeviceID leaves it null rather than 0.
	 */
	private Integer deviceId = null;
	/**
	 * bit mask indicating which Action which have been deleted. The bit position (LSB = actionID #1) determines the Action ID (from 1 to 31).
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("ActionIDS")
	@ApiModelProperty(required = false, value = "bit mask indicating which Action which have been deleted. The bit position (LSB = actionID #1) determines the Action ID (from 1 to 31).")
	public Integer getActionIDs() {
		return actionIds;
	}
	public void setActionIDs(Integer actionIds) {
		this.actionIds = actionIds;
	}
	/**
	 * Id of the responding device
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	public Integer getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class ActionDeleteAck {\n");

		sb.append("  ActionIDS: ").append(actionIds).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
