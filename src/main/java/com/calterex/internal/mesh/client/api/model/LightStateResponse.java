/*
 * Wraps the answer to a light state query: a request status, a URL to poll, and a list of
 * LightState entries. Keys here are lower-case and snake case, unlike the PascalCase keys inside
 * each LightState. All three properties are optional, and a null one is left out of the JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of State API for model Light")
public class LightStateResponse extends CSRModelMessage {

    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Starts as an empty list, so getState returns null only if setState was given null. An empty
     * list still serializes as [] because NON_NULL drops only null values, while a null list drops
     * the key.
     */
    private List<LightState> state = new ArrayList<LightState>();

    /**
     * Constants are matched by exact name, so TimeOut must keep its capital O. This type is
     * distinct from the identically named enums in the other response classes, so values cannot be
     * passed between them.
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
    @JsonProperty("state")
    @ApiModelProperty(required = false, value = "The actual Light State response object")
    public List<LightState> getState() {
        return state;
    }

    public void setState(List<LightState> state) {
        this.state = state;
    }


    @Override
    public String toString() {
        return "class LightStateResponse {\n" +
               "  status: " + status + "\n" +
               "  status_url: " + statusUrl + "\n" +
               "  state: " + state + "\n" +
               "}\n";
    }
}
