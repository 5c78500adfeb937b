/*
 * Wraps the outcome of a ping request: a status, a URL for checking on pending results, and a list
 * of PingResponse entries. Jackson reads and writes these as status, status_url and response, and
 * leaves out any that are null.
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
* Response Object of Response API for model Ping
**/
@ApiModel(description = "Response Object of Response API for model Ping")
public class PingResponseResponse extends CSRModelMessage {
    /**
     * Null until set, so a new object carries no status key; Jackson writes the constant's name,
     * such as Completed.
     */
    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Holds the list passed to setResponse itself, not a copy, so later changes made by the caller
     * show up here.
     */
    private List<PingResponse> response = new ArrayList<PingResponse>();

    /**
    * Status of the request - Pending,Completed or TimeOut
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("status")@ApiModelProperty(required = false,value = "Status of the request - Pending,Completed or TimeOut")
    public StatusEnum getStatus() {
        return status;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    /**
    * Status check URL for pending responses.
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("status_url")@ApiModelProperty(required = false,value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    /**
    * The actual Ping Response response object
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("response")@ApiModelProperty(required = false,value = "The actual Ping Response response object")
    public List<PingResponse> getResponse() {
        return response;
    }

    public void setResponse(List<PingResponse> response) {
        this.response = response;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class PingResponseResponse {\n");
        
        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  response: ").append(response).append("\n");
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Jackson maps status strings to these constants by exact name, so under default settings
     * "Completed" reads in but "completed" fails; this enum is a separate type from the StatusEnum
     * nested in the other response classes.
     */
    public enum StatusEnum { Pending, Completed, TimeOut, };
}
