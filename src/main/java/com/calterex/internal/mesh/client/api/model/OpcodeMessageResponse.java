/*
 * Carries a timestamp and a list of OpcodeMessage entries, which Jackson maps to and from the JSON
 * keys time_stamp and message, while the Swagger annotations describe them for API docs. Each
 * getter holds the JSON name and a NON_NULL rule, so a field set to null is left out of the
 * output, but the defaults of 0 and an empty list are still written.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
* Response Object for Opcode Message transaction api
**/
@ApiModel(description = "Response Object for Opcode Message transaction api")
public class OpcodeMessageResponse extends CSRModelMessage {
    /**
     * Starts at 0 rather than null, so a fresh response serializes time_stamp as 0; only an
     * explicit setTimeStamp(null) hides the key.
     */
    private Long timeStamp = 0l;
    /**
     * An empty ArrayList by default, so it is written as message: [] rather than omitted.
     */
    private List<OpcodeMessage> message = new ArrayList<OpcodeMessage>();

    /**
    * Time stamp of the responses.
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("time_stamp")@ApiModelProperty(required = false,value = "Time stamp of the responses.")
    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
    * The actual OpcodeMessage Message response object
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("message")@ApiModelProperty(required = false,value = "The actual OpcodeMessage Message response object")
    public List<OpcodeMessage> getMessage() {
        return message;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in this
     * response.
     */
    public void setMessage(List<OpcodeMessage> message) {
        this.message = message;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class OpcodeMessageResponse {\n");
        
        sb.append("  time_stamp: ").append(timeStamp).append("\n");
        sb.append("  message: ").append(message).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
