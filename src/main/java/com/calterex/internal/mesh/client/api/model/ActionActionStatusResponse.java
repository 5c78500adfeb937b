/*
 * Wraps the reply to an action status request: a request status, a URL to poll while the reply is
 * pending, and the list of per-device ActionActionStatus entries. Jackson maps each field to the
 * key named on its getter and skips nulls on output.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of ActionStatus API for model Action")
public class ActionActionStatusResponse extends CSRModelMessage {

	private StatusEnum status = null;
	private String statusUrl = null;
	/**
	 * Starts as an empty list so callers can iterate without a null check. It becomes null only if
	 * setActionStatus is given null, and an empty list is still written as [].
	 */
	private List<ActionActionStatus> actionStatus = new ArrayList<ActionActionStatus>();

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
	 * The actual Action Action Status response object
	 **/
	@JsonInclude(value= JsonInclude.Include.NON_NULL )
	@JsonProperty("action_status")
	@ApiModelProperty(required = false, value = "The actual Action ActionStatus response object")
	public List<ActionActionStatus> getActionStatus() {
		return actionStatus;
	}
	public void setActionStatus(List<ActionActionStatus> actionStatus) {
		this.actionStatus = actionStatus;
	}

	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class ActionActionStatusResponse {\n");

		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		// Appends each entry's own multi-line toString inside the list's brackets.
		sb.append("  action_status: ").append(actionStatus).append("\n");
		sb.append("}\n");
		return sb.toString();
	}


	/**
	 * Under Jackson's default enum handling these are matched by exact name, so the status string
	 * must read Pending, Completed or TimeOut with this casing.
	 */
	public enum StatusEnum {
		Pending,Completed,TimeOut
	}

}
