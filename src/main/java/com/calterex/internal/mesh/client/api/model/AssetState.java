/*
 * Holds one device's reported asset settings as read from a state query. Jackson binds it to the
 * same capitalized keys the asset SetState request uses, plus a DeviceID that identifies which
 * device answered. AssetStateResponse collects these in its state list, one entry per responding
 * device. Every field is optional: keys absent from the JSON stay null, and on serialization null
 * fields are dropped because each getter is marked NON_NULL.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Asset State response object")
public class AssetState extends CSRModelMessage
{
	/**
	 * These are boxed Integers rather than int, so a missing key stays distinguishable from zero.
	 * For example, announceInterval being null means the JSON had no AnnounceInterval key, not
	 * that the device reported 0.
	 */
	private Integer interval = null;
	private Integer sideEffects = null;
	private Integer toDestinationId = null;
	private Integer txPower = null;
	private Integer numAnnounces = null;
	private Integer announceInterval = null;
	private Integer deviceId = null;

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("Interval")
	@ApiModelProperty(required = false, value = "Interval between asset broadcasts")
	public Integer getInterval()
	{
		return interval;
	}

	public void setInterval(Integer interval)
	{
		this.interval = interval;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("SideEffects")
	@ApiModelProperty(required = false, value = "Side effects for this asset")
	public Integer getSideEffects()
	{
		return sideEffects;
	}

	public void setSideEffects(Integer sideEffects)
	{
		this.sideEffects = sideEffects;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("ToDestinationID")
	@ApiModelProperty(required = false, value = "Asset announce destination")
	public Integer getToDestinationId()
	{
		return toDestinationId;
	}

	public void setToDestinationId(Integer toDestinationId)
	{
		this.toDestinationId = toDestinationId;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("TxPower")
	@ApiModelProperty(required = false, value = "Asset TxPower")
	public Integer getTxPower()
	{
		return txPower;
	}

	public void setTxPower(Integer txPower)
	{
		this.txPower = txPower;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("NumAnnounces")
	@ApiModelProperty(required = false, value = "Number of times to send announce")
	public Integer getNumAnnounces()
	{
		return numAnnounces;
	}

	public void setNumAnnounces(Integer numAnnounces)
	{
		this.numAnnounces = numAnnounces;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("AnnounceInterval")
	@ApiModelProperty(required = false, value = "Time between announce repeats")
	public Integer getAnnounceInterval()
	{
		return announceInterval;
	}

	public void setAnnounceInterval(Integer announceInterval)
	{
		this.announceInterval = announceInterval;
	}

	/**
	 * DeviceID is the only key here that the request model lacks, and it is what lets a caller
	 * match each entry of a multi-device response back to the device it came from.
	 */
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
	 * Lists the fields in the same order as the JSON keys. AssetStateResponse.toString embeds this
	 * text once for each element of its list.
	 */
	@Override
	public String toString()  {
		return "class AssetState {\n" +
				"  Interval: " + interval + "\n" +
				"  SideEffects: " + sideEffects + "\n" +
				"  ToDestinationID: " + toDestinationId + "\n" +
				"  TxPower: " + txPower + "\n" +
				"  NumAnnounces: " + numAnnounces + "\n" +
				"  AnnounceInterval: " + announceInterval + "\n" +
				"  DeviceID: " + deviceId + "\n" +
				"}\n";
	}
}
