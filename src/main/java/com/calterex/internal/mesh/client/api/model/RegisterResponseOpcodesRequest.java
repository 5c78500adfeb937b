/*
 * Request body holding a proposed opcode and a range, both plain Integers that Jackson sends as
 * ProposedOpCode and Range.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
* Request Object for Requesting Response for Opcodes .
**/
@ApiModel(description = "Request Object for Requesting Response for Opcodes .")
public class RegisterResponseOpcodesRequest extends CSRModelMessage {
    /**
     * Both fields begin null, and the getters skip nulls, so an unset field is simply missing from
     * the JSON even though Swagger marks it required; that flag only documents the API.
     */
    private Integer proposedOpCode = null;
    private Integer range = null;

    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("ProposedOpCode")@ApiModelProperty(required = true,value = "")
    public Integer getProposedOpCode() {
        return proposedOpCode;
    }

    public void setProposedOpCode(Integer proposedOpCode) {
        this.proposedOpCode = proposedOpCode;
    }

    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("Range")@ApiModelProperty(required = true,value = "")
    public Integer getRange() {
        return range;
    }

    public void setRange(Integer range) {
        this.range = range;
    }


    /**
     * Lists the fields under their JSON names, e.g. ProposedOpCode: null for an unset request.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class RegisterResponseOpcodesRequest {\n");
        
        sb.append("  ProposedOpCode: ").append(proposedOpCode).append("\n");
        sb.append("  Range: ").append(range).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
