/*
 * Holds the two base64 strings of an authentication reply, the challenge response and an auth mask
 * seed, mapped to the keys response and auth_mask_seed.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Unlike the other models here, it does not extend the shared message base class and its getters
 * lack NON_NULL. Unset fields are therefore written as JSON null unless the mapper is configured
 * to drop them.
 */
@ApiModel(description = "Authentication Response Object.")
public class AuthenticationResponse
{
	private String response = null;
	private String authMaskSeed = null;

	@JsonProperty("response")
	@ApiModelProperty(required = false, value = "A base64 encoded. Response of challenge")
	public String getResponse()
	{
		return response;
	}

	public void setResponse(String response)
	{
		this.response = response;
	}

	@JsonProperty("auth_mask_seed")
	@ApiModelProperty(required = false, value = "Base64 encoded, A 16 octet random.")
	public String getAuthMaskSeed()
	{
		return authMaskSeed;
	}

	public void setAuthMaskSeed(String authMaskSeed)
	{
		this.authMaskSeed = authMaskSeed;
	}

	@Override
	public String toString()  {
		return "class AuthenticationResponse {\n" +
				"  response: " + response + "\n" +
				"  auth_mask_seed: " + authMaskSeed + "\n" +
				"}\n";
	}
}
