/*
 * Wraps the answer to a white level request in the same shape as LightStateResponse: a status, a
 * polling URL and a list of per-device LightWhite entries under the key white. Keys here are
 * lower-case, while the entries inside use PascalCase keys such as Level and DeviceID.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of White API for model Light")
public class LightWhiteResponse extends CSRModelMessage {

    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Initialized to an empty mutable list, so callers may add to getWhite directly. setWhite
     * replaces the reference, and passing null makes the getter return null and removes the key
     * from serialized output.
     */
    private List<LightWhite> white = new ArrayList<LightWhite>();

    /**
     * Separate from the other StatusEnum types of the same name. Jackson reads status by exact
     * constant name by default, so a value such as a lower-case pending fails the read.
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
    @JsonProperty("white")
    @ApiModelProperty(required = false, value = "The actual Light White response object")
    public List<LightWhite> getWhite() {
        return white;
    }

    public void setWhite(List<LightWhite> white) {
        this.white = white;
    }


    @Override
    public String toString() {
        return "class LightWhiteResponse {\n" +
               "  status: " + status + "\n" +
               "  status_url: " + statusUrl + "\n" +
               "  white: " + white + "\n" +
               "}\n";
    }
}
