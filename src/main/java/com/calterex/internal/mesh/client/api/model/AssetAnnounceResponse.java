/*
 * Wraps the reply to an asset announce request: a status, a URL for checking a pending request,
 * and a list of AssetAnnounce results. Lowercase JSON names come from the getter annotations, and
 * null properties are not written.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Announce API for model Asset
 */
@ApiModel(description = "Response Object of Announce API for model Asset")
public class AssetAnnounceResponse extends CSRModelMessage {
    /**
     * Pending, Completed, TimeOut
     */
    public enum StatusEnum {
        /**
         * Jackson by default writes and reads these by constant name, so the JSON text must be
         * Pending, Completed or TimeOut with that exact case.
         */
        Pending, Completed, TimeOut,
    };
    private StatusEnum status = null;

    private String statusUrl = null;

    /**
     * Defaults to an empty list so getAnnounce is non-null on a new object. The getter hands out
     * the stored list itself, not a copy.
     */
    private List<AssetAnnounce> announce = new ArrayList<AssetAnnounce>();

    /**
     * Status of the request - Pending,Completed or TimeOut
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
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
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }
    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    /**
     * The actual Asset Announce response object
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("announce")
    @ApiModelProperty(required = false, value = "The actual Asset Announce response object")
    public List<AssetAnnounce> getAnnounce() {
        return announce;
    }
    public void setAnnounce(List<AssetAnnounce> announce) {
        this.announce = announce;
    }


    /**
     * Each announce entry prints through AssetAnnounce.toString inside the list's own formatting,
     * so two entries appear as [first, second] with their multi-line bodies nested in the
     * brackets.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class AssetAnnounceResponse {\n");

        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  announce: ").append(announce).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
