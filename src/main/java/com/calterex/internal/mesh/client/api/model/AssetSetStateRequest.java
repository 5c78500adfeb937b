/*
 * Carries the six integer settings sent in a SetState request for the asset model, as a Jackson
 * bean whose getters hold the JSON key names and Swagger documentation. A caller fills the fields
 * through the setters, and an ObjectMapper writes them under the capitalized names in the
 * @JsonProperty annotations, so renaming a Java member does not change the wire format. Each
 * getter is marked NON_NULL, so an unset field is left out of the JSON entirely rather than sent
 * as null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetState API for the Asset model")
public class AssetSetStateRequest extends CSRModelMessage
{
	/**
	 * All fields start null, meaning not set. The required = true flags on the getters are Swagger
	 * documentation only, and nothing in this class rejects a request with missing values.
	 */
	private Integer interval = null;
	private Integer sideEffects = null;
	private Integer toDestinationId = null;
	private Integer txPower = null;
	private Integer numAnnounces = null;
	private Integer announceInterval = null;

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("Interval")
	@ApiModelProperty(required = true, value = "Interval between asset broadcasts")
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
	@ApiModelProperty(required = true, value = "Side effects for this asset")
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
	@ApiModelProperty(required = true, value = "Asset announce destination")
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
	@ApiModelProperty(required = true, value = "Asset TxPower")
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
	@ApiModelProperty(required = true, value = "Number of times to send announce")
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
	@ApiModelProperty(required = true, value = "Time between announce repeats")
	public Integer getAnnounceInterval()
	{
		return announceInterval;
	}

	public void setAnnounceInterval(Integer announceInterval)
	{
		this.announceInterval = announceInterval;
	}

	/**
	 * Builds a multi-line dump that uses the JSON key names and prints null for unset fields; it
	 * is for logging and is not the serialized form.
	 */
	@Override
	public String toString()  {
		return "class AssetSetStateRequest {\n" +
				"  Interval: " + interval + "\n" +
				"  SideEffects: " + sideEffects + "\n" +
				"  ToDestinationID: " + toDestinationId + "\n" +
				"  TxPower: " + txPower + "\n" +
				"  NumAnnounces: " + numAnnounces + "\n" +
				"  AnnounceInterval: " + announceInterval + "\n" +
				"}\n";
	}
}
