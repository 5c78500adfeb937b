/*
 * Carries the attention settings for a SetState request on the attention model: a two-valued flag
 * and a duration, both serialized under capitalized JSON keys and omitted when null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetState API for the Attention model")
public class AttentionSetStateRequest extends CSRModelMessage
{
	/**
	 * Uses its own nested enum rather than a boolean, so Jackson writes the strings False or True.
	 * It is a distinct type from AttentionState.AttractAttentionEnum even though the constants
	 * match, so values must be converted by name when copying between the two classes.
	 */
	private AttentionSetStateRequest.AttractAttentionEnum attractAttention = null;
	private Integer duration = null;

	/**
	 * Attract attention
	 */
	public static enum AttractAttentionEnum
	{

		False,
		True
	};

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("AttractAttention")
	@ApiModelProperty(required = true, value = "Attract attention")
	public AttentionSetStateRequest.AttractAttentionEnum getAttractAttention()
	{
		return attractAttention;
	}

	public void setAttractAttention(AttentionSetStateRequest.AttractAttentionEnum attractAttention)
	{
		this.attractAttention = attractAttention;
	}

	@JsonInclude(value = Include.NON_NULL)
	@JsonProperty("Duration")
	@ApiModelProperty(required = true, value = "Duration for attracting attention")
	public Integer getDuration()
	{
		return duration;
	}

	public void setDuration(Integer duration)
	{
		this.duration = duration;
	}

	@Override
	public String toString()  {
		return "class AttentionSetStateRequest {\n" +
				"  AttractAttention: " + attractAttention + "\n" +
				"  Duration: " + duration + "\n" +
				"}\n";
	}
}
