/*
 * Wraps the reply to a message-params request: a status, a URL to poll while the request is
 * pending, and a list of ConfigMessageParams, one per responding device. Jackson maps the fields
 * to status, status_url and message_params, and drops the first two while they are null. The list
 * is never null unless a caller sets it so.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of MessageParams API for model Config")
public class ConfigMessageParamsResponse extends CSRModelMessage {
    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Initialised to an empty list. setMessageParams stores the caller's list itself, so later
     * changes to that list show up in this response.
     */
    private List<ConfigMessageParams> messageParams = new ArrayList<>();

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
     * The actual Config MessageParams response object
     *
     * @return messageParams
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("message_params")
    @ApiModelProperty(required = false, value = "The actual Config MessageParams response object")
    public List<ConfigMessageParams> getMessageParams() {
        return messageParams;
    }

    public void setMessageParams(List<ConfigMessageParams> messageParams) {
        this.messageParams = messageParams;
    }


    @Override
    public String toString() {
        return "class ConfigMessageParamsResponse {\n" +
                "  status: " + status + "\n" +
                "  status_url: " + statusUrl + "\n" +
                "  message_params: " + messageParams + "\n" +
                "}\n";
    }

    /**
     * Status of the request - Pending,Completed or TimeOut
     */
    public enum StatusEnum {
        /**
         * Jackson decodes these by name under its defaults, so the JSON text must be exactly
         * Pending, Completed or TimeOut. The StatusEnum types in the other response classes are
         * separate types and need converting by name, e.g. via valueOf(status.name()).
         */
        Pending, Completed, TimeOut
    }
}
