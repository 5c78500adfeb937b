/*
 * Wraps the reply to a get-action request: a request status, a URL to poll while pending, and the
 * list of ActionGetActionAck entries, which Jackson reads and writes under the set_action key.
 * Null fields are omitted from output, and toString prints all three.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object for Action Get transaction api")
public class ActionGetActionAckResponse  extends CSRModelMessage {

	private StatusEnum status = null;
	private String statusUrl = null;
	/**
	 * Starts as an empty list so getSetAction never returns null unless null was set. An empty
	 * list still appears as [] in output.
	 */
	private List<ActionGetActionAck> setAction = new ArrayList<ActionGetActionAck>();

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
	 * The actual Action Get response object
	 **/
	@JsonInclude(value=JsonInclude.Include.NON_NULL )
	@JsonProperty("set_action")
	@ApiModelProperty(required = false, value = "The actual Action Get response object")
	public List<ActionGetActionAck> getSetAction() {
		return setAction;
	}
	public void setSetAction(List<ActionGetActionAck> setAction) {
		this.setAction = setAction;
	}

	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class ActionGetActionAckResponse {\n");

		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		// Each entry expands through its own toString, so the output nests one class block per
		// action.
		sb.append("  set_action: ").append(setAction).append("\n");
		sb.append("}\n");
		return sb.toString();
	}


	/**
	 * Jackson's default enum mapping requires exact constant names, so Pending, Completed and
	 * TimeOut must keep this casing.
	 */
	public enum StatusEnum {
		Pending,Completed,TimeOut
	}
}
