/*
 * Wraps the reply to an info request: a status, a URL to poll while the request is pending, and a
 * list of ConfigInfo entries, one per responding device. Jackson maps these to status, status_url
 * and info, and leaves the first two out of the output while they are null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Info API for model Config")
public class ConfigInfoResponse extends CSRModelMessage {
    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * An empty list by default, so a freshly built response serializes info as [] rather than
     * omitting it.
     */
    private List<ConfigInfo> info = new ArrayList<>();

    /**
     * Status of the request - Pending,Completed or TimeOut
     *
     * @return status
     */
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
     *
     * @return statusUrl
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

    /**
     * The actual Config Info response object
     *
     * @return info
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("info")
    @ApiModelProperty(required = false, value = "The actual Config Info response object")
    public List<ConfigInfo> getInfo() {
        return info;
    }

    public void setInfo(List<ConfigInfo> info) {
        this.info = info;
    }


    @Override
    public String toString() {
        // Each ConfigInfo in the list renders through its own multi-line toString inside the list
        // brackets. A two-entry list therefore prints as [class ConfigInfo {...}, class ConfigInfo
        // {...}] spread over several lines, and a null status prints as null.
        return "class ConfigInfoResponse {\n" +
                "  status: " + status + "\n" +
                "  status_url: " + statusUrl + "\n" +
                "  info: " + info + "\n" +
                "}\n";
    }

    /**
     * Status of the request - Pending,Completed or TimeOut
     */
    public enum StatusEnum {
        Pending, Completed, TimeOut
    }
}
