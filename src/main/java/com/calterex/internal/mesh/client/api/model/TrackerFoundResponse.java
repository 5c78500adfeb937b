/*
 * Wraps the reply to a tracker found request: a status, a polling URL for pending replies, and the
 * TrackerFound entries collected so far. Jackson maps them to status, status_url and found,
 * skipping nulls, and writes each entry with its own keys.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Found API for model Tracker")
public class TrackerFoundResponse extends CSRModelMessage {


    /**
     * Constants are mapped by name, so the JSON must use the exact spelling Pending, Completed or
     * TimeOut; with Jackson's default settings an unrecognised string fails to deserialize.
     */
    public enum StatusEnum {
        Pending, Completed, TimeOut, 
    };
    
    private StatusEnum status = null;

    public TrackerFoundResponse() {
    }

    
    private String statusUrl = null;

    /**
     * Empty by default, so found is written as [] rather than dropped when no tracker has
     * reported.
     */
    private List<TrackerFound> found = new ArrayList<TrackerFound>();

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
     * The actual Tracker Found response object
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("found")
    @ApiModelProperty(required = false, value = "The actual Tracker Found response object")
    public List<TrackerFound> getFound() {
        // Returns the stored list itself; entries added through it become part of this response.
        return found;
    }

    public void setFound(List<TrackerFound> found) {
        this.found = found;
    }


    @Override
    public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TrackerFoundResponse {\n");

    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  found: ").append(found).append("\n");
    sb.append("}\n");
    return sb.toString();
    }
}
