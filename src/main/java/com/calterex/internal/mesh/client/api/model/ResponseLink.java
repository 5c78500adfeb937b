package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Body of a 202 (Accepted) answer, and the common head of every *Response while it is pending:
 * the request status and the URL where its outcome is to be fetched. ResponseLinkHandler polls
 * statusUrl until the status is no longer Pending.
 */
@ApiModel(description = "Response Object of an accepted request, with the status check URL")
public class ResponseLink {

    private StatusEnum status = null;
    private String statusUrl = null;

    /**
     * Same constants as the StatusEnum of the response classes; the names are the JSON values.
     */
    public enum StatusEnum {
        Pending,Completed,TimeOut
    }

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
     * A path on the cloud server the request was sent to (relative to its base URL), or a full
     * URL on that same server.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }


    @Override
    public String toString() {
        return "class ResponseLink {\n" +
               "  status: " + status + "\n" +
               "  status_url: " + statusUrl + "\n" +
               "}\n";
    }
}
