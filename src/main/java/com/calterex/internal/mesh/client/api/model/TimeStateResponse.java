/*
 * Wraps the reply to a time state request: a status, a URL for polling while the request is still
 * pending, and the list of TimeState answers received. Jackson writes these under status,
 * status_url and state, omitting null values, and each TimeState in the list is written with its
 * own keys.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of State API for model Time")
public class TimeStateResponse extends CSRModelMessage {


    /**
     * Jackson maps these by constant name by default, so the JSON must spell Pending, Completed or
     * TimeOut with this exact case.
     */
    public enum StatusEnum {
        Pending, Completed, TimeOut, 
    };
    
    private StatusEnum status = null;

    public TimeStateResponse() {
    }

    
    /**
     * Documented as filled for pending responses; nothing in this class ties it to the status
     * value.
     */
    private String statusUrl = null;

    /**
     * Starts empty, so a pending reply with no answers yet writes state as [].
     */
    private List<TimeState> state = new ArrayList<TimeState>();

    /**
     * Status of the request - Pending,Completed or TimeOut
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("status")
    @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
    public StatusEnum getStatus() {
        return status;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    /**
     * Status check URL for pending responses.
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    /**
     * The actual Time State response object
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("state")
    @ApiModelProperty(required = false, value = "The actual Time State response object")
    public List<TimeState> getState() {
        return state;
    }

    public void setState(List<TimeState> state) {
        this.state = state;
    }


    @Override
    public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TimeStateResponse {\n");

    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("}\n");
    return sb.toString();
    }
}
