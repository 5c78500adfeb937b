/*
 * Carries a gateway's key-exchange reply: a diversifier and an initial vector used for session key
 * computation, and a message signature, each as Base64 text. Unlike the other models it has no
 * base class and no per-property NON_NULL rule, so null fields follow the mapper's default
 * inclusion rather than being dropped here.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Key exchange Response Object.")
public class KeyExchangeResponse {

    /**
     * The diversifier is documented as 8 octets and the IV as 80 bits before encoding, but only
     * the encoded strings are stored and no length is checked.
     */
    private String diversifier = null;
    private String initialVector = null;
    private String signature = null;

    /**
     * Diversifier of gateway, used for session key computation. Base64 encoded, 8 octet.
     **/
    @JsonProperty("diversifier")
    @ApiModelProperty(required = false, value = "Diversifier of gateway, used for session key computation. Base64 encoded, 8 octet.")
    public String getDiversifier() {
        return diversifier;
    }
    public void setDiversifier(String diversifier) {
        this.diversifier = diversifier;
    }

    /**
     * Base64 encoded 80 bit IV of gateway
     **/
    @JsonProperty("initial_vector")
    @ApiModelProperty(required = false, value = "Base64 encoded 80 bit IV of gateway")
    public String getInitialVector() {
        return initialVector;
    }
    public void setInitialVector(String initialVector) {
        this.initialVector = initialVector;
    }

    /**
     * Base64 encoded Message signature, signed by source/configuring entity.
     **/
    @JsonProperty("signature")
    @ApiModelProperty(required = false, value = "Base64 encoded Message signature, signed by source/configuring entity. ")
    public String getSignature() {
        return signature;
    }
    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Prints all three strings in full, with null for any that is unset.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class KeyExchangeResponse {\n");

        sb.append("  diversifier: ").append(diversifier).append("\n");
        sb.append("  initial_vector: ").append(initialVector).append("\n");
        sb.append("  signature: ").append(signature).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
