/*
 * Wraps the reply to an object transfer request: an overall status, a URL to poll, and one
 * ObjectTransfer entry per device under the key transfer. The overall status uses capitalized
 * constants, while each entry carries its own lower-case status. The types therefore allow a
 * Completed reply to hold entries marked failure.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object for Object Transfer transaction api")
public class ObjectTransferedResponse extends CSRModelMessage {

    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Empty by default, so a reply without the transfer key leaves this empty list in place. An
     * explicit null in the JSON goes through the setter and sets it to null.
     */
    private List<ObjectTransfer> transfer = new ArrayList<ObjectTransfer>();

    /**
     * Three constants are accepted, TimeOut included, so a switch over the status should handle
     * all three.
     */
    public enum StatusEnum {
        Pending,Completed,TimeOut
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("status")
    @ApiModelProperty(required = false, value = "Status of the request - Pending or Completed")
    public StatusEnum getStatus() {
        return status;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("transfer")
    @ApiModelProperty(required = false, value = "The actual Object Transfer response object")
    public List<ObjectTransfer> getTransfer() {
        return transfer;
    }

    public void setTransfer(List<ObjectTransfer> transfer) {
        this.transfer = transfer;
    }


    @Override
    public String toString() {
        return "class ObjectTransferedResponse {\n" +
               "  status: " + status + "\n" +
               "  status_url: " + statusUrl + "\n" +
               "  transfer: " + transfer + "\n" +
               "}\n";
    }
}
