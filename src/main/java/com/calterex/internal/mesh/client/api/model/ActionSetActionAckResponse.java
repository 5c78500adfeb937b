/*
 * Wraps the reply to a set-action request: a request status, a URL to poll while pending, and a
 * list of ActionSetActionAck entries under set_action_ack. Jackson maps each field to its getter's
 * key and omits null ones when writing. toString lists all three.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object for Action Set Action Ack transaction api")
public class ActionSetActionAckResponse  extends CSRModelMessage {

	private StatusEnum status = null;
	/**
	 * Null unless set, and while null status_url is left out of serialized output.
	 */
	private String statusUrl = null;
	/**
	 * Empty by default so callers can loop over getSetActionAck without a null check. Only an
	 * explicit null from a setter call or the JSON makes it null.
	 */
	private List<ActionSetActionAck> setActionAck = new ArrayList<ActionSetActionAck>();

	/**
	 * Status of the request - Pending,Completed or TimeOut
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("status")
	@ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
	public StatusEnum getStatus() {
		return status;
	}
	public void setStatus(StatusEnum status) {
		this.status = status;
	}
	/**
	 * Status check URL for pending responses.
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("status_url")
	@ApiModelProperty(required = false, value = "Status check URL for pending responses.")
	public String getStatusUrl() {
		return statusUrl;
	}
	public void setStatusUrl(String statusUrl) {
		this.statusUrl = statusUrl;
	}

	/**
	 * The actual Action Set Action Ack response object
	 **/
	@JsonInclude(value=JsonInclude.Include.NON_NULL )
	@JsonProperty("set_action_ack")
	@ApiModelProperty(required = false, value = "Array of the actual Action Set Action Ack response object")
	public List<ActionSetActionAck> getSetActionAck() {
		return setActionAck;
	}
	public void setSetActionAck(List<ActionSetActionAck> setActionAck) {
		this.setActionAck = setActionAck;
	}

	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class ActionSetActionAckResponse {\n");

		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		sb.append("  set_action_ack: ").append(setActionAck).append("\n");
		sb.append("}\n");
		return sb.toString();
	}


	/**
	 * Jackson's default enum handling matches these by exact name, so by default any other status
	 * string fails to map.
	 */
	public enum StatusEnum {
		Pending,Completed,TimeOut
	}
}
