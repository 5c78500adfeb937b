/*
 * Holds one device's reply about its stored actions: a bit mask of stored action IDs, how many
 * actions the device supports, and the device's ID. Jackson reads and writes each field under the
 * key named on its getter. Null fields are left out when written, and toString prints all three
 * for logging.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Action ActionStatus response object")
public class ActionActionStatus extends CSRModelMessage {

	/**
	 * Bit i-1 set means action i is stored, so 5 (binary 101) marks actions 1 and 3. Null means
	 * the reply carried no mask.
	 */
	private Integer actionIds = null;
	private Integer maxActionsSupported = null;
	/**
	 * Boxed Integer, so a reply without DeviceID leaves it null instead of 0.
	 */
	private Integer deviceId = null;
	/**
	 * Bit mask indicating which Actions are stored. The bit position (for clarity 00000000 00000000 00000000 00000001 = actionID #1 only) determines the Action ID (from 1 to 31)
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("ActionIDS")
	@ApiModelProperty(required = false, value = "Bit mask indicating which Actions are stored. The bit position (for clarity 00000000 00000000 00000000 00000001 = actionID #1 only) determines the Action ID (from 1 to 31)")
	public Integer getActionIDs() {
		return actionIds;
	}
	public void setActionIDs(Integer actionIds) {
		this.actionIds = actionIds;
	}
	/**
	 * Max number of  actions supported by a Node device
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("MaxActionsSupported")
	@ApiModelProperty(required = false, value = "Max number of  actions supported by a Node device")
	public Integer getMaxActionsSupported() {
		return maxActionsSupported;
	}
	public void setMaxActionsSupported(Integer maxActionsSupported) {
		this.maxActionsSupported = maxActionsSupported;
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
		sb.append("class ActionActionStatus {\n");

		sb.append("  ActionIDS: ").append(actionIds).append("\n");
		sb.append("  MaxActionsSupported: ").append(maxActionsSupported).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
