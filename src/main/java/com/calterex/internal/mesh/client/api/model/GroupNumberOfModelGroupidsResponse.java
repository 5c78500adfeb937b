/*
 * Wraps the answer to a group-count query in the same shape as GroupModelGroupidResponse: an
 * asynchronous status, a polling URL for pending requests, and a list of per-device
 * GroupNumberOfModelGroupids records. Properties serialize under status, status_url and
 * number_of_model_groupids and are dropped from JSON when null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of NumberOfModelGroupids API for model Group")
public class GroupNumberOfModelGroupidsResponse extends CSRModelMessage {
    /**
     * A separate nested enum with the same three names as the one in GroupModelGroupidResponse, so
     * the two types are not interchangeable in Java even though their JSON text matches;
     * converting between them needs a name-based lookup such as valueOf(other.name()).
     */
    public enum StatusEnum {
        Pending,     Completed,     TimeOut, 
    };
    private StatusEnum status = null;

    private String statusUrl = null;
    /**
     * Empty, not null, at construction, so the key appears as [] until records arrive; a caller
     * that sets null removes the key, and toString then prints null instead of [].
     */
    private List<GroupNumberOfModelGroupids> numberOfModelGroupids = new ArrayList<GroupNumberOfModelGroupids>();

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
     * The actual Group NumberOfModelGroupids response object
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("number_of_model_groupids")
    @ApiModelProperty(required = false, value = "The actual Group NumberOfModelGroupids response object")
    public List<GroupNumberOfModelGroupids> getNumberOfModelGroupids() {
        return numberOfModelGroupids;
    }
    public void setNumberOfModelGroupids(List<GroupNumberOfModelGroupids> numberOfModelGroupids) {
        this.numberOfModelGroupids = numberOfModelGroupids;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class GroupNumberOfModelGroupidsResponse {\n");

        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  number_of_model_groupids: ").append(numberOfModelGroupids).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
