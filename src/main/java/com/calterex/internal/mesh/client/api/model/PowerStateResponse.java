/*
 * Wraps the result of a power state query: a status of Pending, Completed or TimeOut, a URL for
 * polling pending results, and a list of PowerState entries, all mapped by Jackson to status,
 * status_url and state.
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
* Response Object of State API for model Power
**/
@ApiModel(description = "Response Object of State API for model Power")
public class PowerStateResponse extends CSRModelMessage {
    private StatusEnum status = null;
    /**
     * Written only once set; a null URL is dropped by the NON_NULL rule on its getter.
     */
    private String statusUrl = null;
    /**
     * Named state but holds a list of PowerState objects; it defaults to empty, so the JSON
     * carries state: [] rather than omitting the key.
     */
    private List<PowerState> state = new ArrayList<PowerState>();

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
    * The actual Power State response object
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("state")@ApiModelProperty(required = false,value = "The actual Power State response object")
    public List<PowerState> getState() {
        return state;
    }

    /**
     * Stores the given list reference directly; passing null makes the getter return null and
     * removes the key from the output.
     */
    public void setState(List<PowerState> state) {
        this.state = state;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class PowerStateResponse {\n");
        
        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  state: ").append(state).append("\n");
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * A separate copy of the three status names, distinct from PingResponseResponse.StatusEnum and
     * the others, so values cannot be assigned across and must be converted by name, e.g.
     * valueOf(other.name()).
     */
    public enum StatusEnum { Pending, Completed, TimeOut, };
}
