/*
 * Wraps the reply to an actuator types query: a status for the request, a URL to check it while it
 * is pending, and a list of per-device ActuatorTypes results. Jackson maps each getter to a
 * lowercase JSON name, and null properties are omitted from output.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Types API for model Actuator
 */
@ApiModel(description = "Response Object of Types API for model Actuator")
public class ActuatorTypesResponse extends CSRModelMessage {
    /**
     * Pending, Completed, TimeOut
     */
    public enum StatusEnum {
        /**
         * Nested in this class, so it is a separate type from the status enums of the other
         * response classes even though the constants match. Jackson writes it by constant name by
         * default.
         */
        Pending, Completed, TimeOut,
    };
    private StatusEnum status = null;

    private String statusUrl = null;

    /**
     * Starts as an empty list rather than null, so it serializes as an empty array unless a setter
     * stores null. The getter returns this same list, so callers that add to it change this
     * object.
     */
    private List<ActuatorTypes> types = new ArrayList<ActuatorTypes>();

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
     * The actual Actuator Types response object
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("types")
    @ApiModelProperty(required = false, value = "The actual Actuator Types response object")
    public List<ActuatorTypes> getTypes() {
        return types;
    }
    public void setTypes(List<ActuatorTypes> types) {
        this.types = types;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class ActuatorTypesResponse {\n");

        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  types: ").append(types).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
