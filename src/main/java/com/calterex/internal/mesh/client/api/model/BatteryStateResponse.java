/*
 * Wraps the result of a battery state query: a status, a polling URL for pending requests, and the
 * BatteryState entries from responding devices. These are bound to the keys status, status_url and
 * state.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of State API for model Battery")
public class BatteryStateResponse extends CSRModelMessage
{
	/**
	 * A nested enum distinct from the StatusEnum types of the other responses, so statuses cannot
	 * be assigned across response classes without converting by name.
	 */
	private BatteryStateResponse.StatusEnum status = null;
	private String statusUrl = null;
	private List<BatteryState> state = new ArrayList<BatteryState>();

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
	public BatteryStateResponse.StatusEnum getStatus()
	{
		return status;
	}

	public void setStatus(BatteryStateResponse.StatusEnum status)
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
	@ApiModelProperty(required = false, value = "The actual Battery State response object")
	public List<BatteryState> getState()
	{
		return state;
	}

	public void setState(List<BatteryState> state)
	{
		this.state = state;
	}

	/**
	 * Prints state through List.toString, which calls BatteryState.toString on each element, so
	 * the output nests one multi-line block per device inside brackets.
	 */
	@Override
	public String toString()  {
		return "class BatteryStateResponse {\n" +
				"  status: " + status + "\n" +
				"  status_url: " + statusUrl + "\n" +
				"  state: " + state + "\n" +
				"}\n";
	}
}
