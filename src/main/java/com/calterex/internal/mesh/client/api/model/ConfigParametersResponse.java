/*
 * Wraps the reply to a parameters request: a status, a URL to poll while the request is pending,
 * and a list of ConfigParameters, one for each device that answered. Jackson writes these under
 * status, status_url and parameters, and omits status and status_url while they are null. The list
 * field has the same shape as in the other Config response classes, differing only in element type
 * and JSON key.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Parameters API for model Config")
public class ConfigParametersResponse extends CSRModelMessage {
    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Empty by default, so with NON_NULL on the getter the parameters key still appears as [] for
     * a response built without results.
     */
    private List<ConfigParameters> parameters = new ArrayList<>();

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
     * The actual Config Parameters response object
     *
     * @return parameters
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("parameters")
    @ApiModelProperty(required = false, value = "The actual Config Parameters response object")
    public List<ConfigParameters> getParameters() {
        return parameters;
    }

    public void setParameters(List<ConfigParameters> parameters) {
        this.parameters = parameters;
    }


    @Override
    public String toString() {
        // Concatenates the fields and prints nulls literally. A Pending reply with no URL set and
        // no entries prints status: Pending, status_url: null and parameters: [].
        return "class ConfigParametersResponse {\n" +
                "  status: " + status + "\n" +
                "  status_url: " + statusUrl + "\n" +
                "  parameters: " + parameters + "\n" +
                "}\n";
    }

    /**
     * Status of the request - Pending,Completed or TimeOut
     */
    public enum StatusEnum {
        Pending, Completed, TimeOut
    }
}
