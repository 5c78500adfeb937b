/*
 * Wraps the outcome of an asset state query in three parts: a status, an optional URL to poll
 * while the request is still pending, and a list of AssetState entries from the devices that
 * replied. Jackson maps these to the lowercase keys status, status_url and state.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of State API for model Asset")
public class AssetStateResponse extends CSRModelMessage
{
	/**
	 * Under default Jackson settings this is decoded from the JSON string by constant name, so the
	 * text must match Pending, Completed or TimeOut exactly.
	 */
	private StatusEnum status = null;
	private String statusUrl = null;
	/**
	 * Starts as an empty list rather than null. A response whose JSON lacks state therefore still
	 * yields an empty list to iterate, and serializing a fresh instance writes state as []. Only
	 * setState(null) makes the key disappear from the output.
	 */
	private List<AssetState> state = new ArrayList<AssetState>();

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
	public StatusEnum getStatus()
	{
		return status;
	}

	public void setStatus(StatusEnum status)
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
	@ApiModelProperty(required = false, value = "The actual Asset State response object")
	public List<AssetState> getState()
	{
		return state;
	}

	public void setState(List<AssetState> state)
	{
		this.state = state;
	}

	@Override
	public String toString()  {
		return "class AssetStateResponse {\n" +
				"  status: " + status + "\n" +
				"  status_url: " + statusUrl + "\n" +
				"  state: " + state + "\n" +
				"}\n";
	}
}
