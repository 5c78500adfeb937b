/*
 * Wraps the answer to a group-ID read: a status saying whether the request is still pending,
 * finished or timed out, a URL to poll while it is pending, and the list of per-device
 * GroupModelGroupid records. Jackson writes status by enum name, writes status_url and
 * model_groupid under snake_case keys, and drops null properties.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of ModelGroupid API for model Group")
public class GroupModelGroupidResponse extends CSRModelMessage {
    /**
     * By default Jackson matches constants by exact name, so the spellings Pending, Completed and
     * TimeOut are part of the wire format; renaming one breaks parsing of replies that use the old
     * text.
     */
    public enum StatusEnum {
        Pending,     Completed,     TimeOut, 
    };
    private StatusEnum status = null;

    private String statusUrl = null;
    /**
     * Initialised empty, so a Pending reply still serializes model_groupid as []; the getter hands
     * out this same list, so adding to it changes the response.
     */
    private List<GroupModelGroupid> modelGroupid = new ArrayList<GroupModelGroupid>();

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
     * The actual Group ModelGroupid response object
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("model_groupid")
    @ApiModelProperty(required = false, value = "The actual Group ModelGroupid response object")
    public List<GroupModelGroupid> getModelGroupid() {
        return modelGroupid;
    }
    public void setModelGroupid(List<GroupModelGroupid> modelGroupid) {
        this.modelGroupid = modelGroupid;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class GroupModelGroupidResponse {\n");

        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  model_groupid: ").append(modelGroupid).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
