/*
 * Wraps the outcome of an attention state query, pairing a request status and a polling URL with
 * the list of AttentionState entries returned by the devices. It matches the asset and battery
 * state responses field for field and differs only in the element type of state.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of State API for model Attention")
public class AttentionStateResponse extends CSRModelMessage
{
	private AttentionStateResponse.StatusEnum status = null;
	/**
	 * Documented for pending responses, but the class does not tie it to status. It is null unless
	 * the JSON carries status_url, whatever the status value.
	 */
	private String statusUrl = null;
	private List<AttentionState> state = new ArrayList<AttentionState>();

	/**
	 * Status of the request - Pending,Completed or TimeOut
	 */
	public static enum StatusEnum
	{

		Pending,
		Completed,
		TimeOut
	};

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("status")
	@ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
	public AttentionStateResponse.StatusEnum getStatus()
	{
		return status;
	}

	public void setStatus(AttentionStateResponse.StatusEnum status)
	{
		this.status = status;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("status_url")
	@ApiModelProperty(required = false, value = "Status check URL for pending responses.")
	public String getStatusUrl()
	{
		return statusUrl;
	}

	public void setStatusUrl(String statusUrl)
	{
		this.statusUrl = statusUrl;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("state")
	@ApiModelProperty(required = false, value = "The actual Attention State response object")
	public List<AttentionState> getState()
	{
		return state;
	}

	public void setState(List<AttentionState> state)
	{
		this.state = state;
	}

	@Override
	public String toString()  {
		return "class AttentionStateResponse {\n" +
				"  status: " + status + "\n" +
				"  status_url: " + statusUrl + "\n" +
				"  state: " + state + "\n" +
				"}\n";
	}
}
