/*
 * Wraps the result of a sensor missing query: a status, a URL for checking on pending results, and
 * a list of SensorMissing reports, read and written by Jackson as status, status_url and missing.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
* Response Object of Missing API for model Sensor
**/
@ApiModel(description = "Response Object of Missing API for model Sensor")
public class SensorMissingResponse extends CSRModelMessage {
    /**
     * Status and URL start null and stay out of the JSON until set, while missing starts as an
     * empty list and is written unless set to null.
     */
    private StatusEnum status = null;
    private String statusUrl = null;
    private List<SensorMissing> missing = new ArrayList<SensorMissing>();

    /**
    * Status of the request - Pending,Completed or TimeOut
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("status")@ApiModelProperty(required = false,value = "Status of the request - Pending,Completed or TimeOut")
    public StatusEnum getStatus() {
        return status;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    /**
    * Status check URL for pending responses.
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("status_url")@ApiModelProperty(required = false,value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    /**
    * The actual Sensor Missing response object
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("missing")@ApiModelProperty(required = false,value = "The actual Sensor Missing response object")
    public List<SensorMissing> getMissing() {
        return missing;
    }

    /**
     * Keeps the caller's list itself, so entries added to it afterwards also appear in this
     * response.
     */
    public void setMissing(List<SensorMissing> missing) {
        this.missing = missing;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class SensorMissingResponse {\n");
        
        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  missing: ").append(missing).append("\n");
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Maps the strings Pending, Completed and TimeOut by exact name; it is a separate type from
     * the StatusEnum of the other response classes.
     */
    public enum StatusEnum { Pending, Completed, TimeOut, };
}
