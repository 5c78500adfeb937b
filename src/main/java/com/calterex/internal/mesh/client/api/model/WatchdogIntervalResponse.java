package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Jackson reads and writes status by the enum constant names, so renaming Pending, Completed or
 * TimeOut changes the JSON strings this class accepts and emits.
 */
@ApiModel(description = "Response Object of Interval API for model Watchdog")
public class WatchdogIntervalResponse extends CSRModelMessage {

    /**
     * Status of the request - Pending,Completed or TimeOut
     */
    public enum StatusEnum {Pending,Completed,TimeOut,}
     /* Status of the request - Pending,Completed or TimeOut */
    private StatusEnum status = null;
    /* Status check URL for pending responses. */
    private String statusUrl = null;
    /* The actual Watchdog Interval response object */
    private List<WatchdogInterval> interval = new ArrayList<WatchdogInterval>();
    /**
    * Status of the request - Pending,Completed or TimeOut
    * @return Status 
    **/
    @JsonInclude(value=Include.NON_NULL)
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
    * @return Status_url 
    **/
    @JsonInclude(value=Include.NON_NULL)
    @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }
    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }


    /**
    * The actual Watchdog Interval response object
    * @return Interval 
    **/
    @JsonInclude(value=Include.NON_NULL)
    @JsonProperty("interval")
    @ApiModelProperty(required = false, value = "The actual Watchdog Interval response object")
    public List<WatchdogInterval> getInterval() {
        // Returns the held list itself, so callers adding to it change this response.
        return interval;
    }
    /**
     * Passing null makes the interval key drop out of the JSON through NON_NULL; the default empty
     * list is written as an empty array instead.
     */
    public void setInterval(List<WatchdogInterval> interval) {
        this.interval = interval;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class WatchdogIntervalResponse {\n");
        
        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  interval: ").append(interval).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
