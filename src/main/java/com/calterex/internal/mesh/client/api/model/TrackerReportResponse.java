/*
 * Wraps the reply to a tracker report request: a request status, a URL for checking a pending
 * request, and the list of TrackerReport entries. Jackson maps these to status, status_url and
 * report, dropping null values, and each report is written with its own keys.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Report API for model Tracker")
public class TrackerReportResponse extends CSRModelMessage {


    /**
     * Written and read by constant name, so the JSON values are the case-sensitive Pending,
     * Completed and TimeOut; with Jackson's defaults any other string fails deserialization.
     */
    public enum StatusEnum {
        Pending, Completed, TimeOut, 
    };
    
    private StatusEnum status = null;

    public TrackerReportResponse() {
    }

    
    /**
     * Nothing in this class links it to status; it can be set or null whichever status is held.
     */
    private String statusUrl = null;

    /**
     * Begins as an empty list, so report appears as [] unless it is explicitly set to null.
     */
    private List<TrackerReport> report = new ArrayList<TrackerReport>();

    /**
     * Status of the request - Pending,Completed or TimeOut
     **/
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
     **/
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
     * The actual Tracker Report response object
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("report")
    @ApiModelProperty(required = false, value = "The actual Tracker Report response object")
    public List<TrackerReport> getReport() {
        return report;
    }

    public void setReport(List<TrackerReport> report) {
        this.report = report;
    }


    @Override
    public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TrackerReportResponse {\n");

    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  report: ").append(report).append("\n");
    sb.append("}\n");
    return sb.toString();
    }
}
