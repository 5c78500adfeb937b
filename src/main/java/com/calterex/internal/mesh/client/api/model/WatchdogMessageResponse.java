package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Same shape as WatchdogIntervalResponse, with message in place of interval. Jackson maps status
 * by constant name, so the strings must match Pending, Completed or TimeOut exactly.
 */
@ApiModel(description = "Response Object of Message API for model Watchdog")
public class WatchdogMessageResponse extends CSRModelMessage {

    /**
     * Status of the request - Pending,Completed or TimeOut
     */
    public enum StatusEnum {Pending,Completed,TimeOut,}
     /* Status of the request - Pending,Completed or TimeOut */
    private StatusEnum status = null;
    /* Status check URL for pending responses. */
    private String statusUrl = null;
    /* The actual Watchdog Message response object */
    private List<WatchdogMessage> message = new ArrayList<WatchdogMessage>();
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
    /**
     * status and status_url start as null and are left out of the JSON until set.
     */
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
    * The actual Watchdog Message response object
    * @return Message 
    **/
    @JsonInclude(value=Include.NON_NULL)
    @JsonProperty("message")
    @ApiModelProperty(required = false, value = "The actual Watchdog Message response object")
    public List<WatchdogMessage> getMessage() {
        // Returns the held list, so edits through it change this response.
        return message;
    }
    /**
     * Null drops the message key from the JSON; the default empty list is written as [].
     */
    public void setMessage(List<WatchdogMessage> message) {
        this.message = message;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class WatchdogMessageResponse {\n");
        
        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  message: ").append(message).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
