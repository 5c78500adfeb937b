/*
 * Wraps the outcome of a tuning Stats call: a status, a URL to poll while pending, and the
 * TuningStats parts that came back. Its layout matches TuningAckConfigResponse, but its StatusEnum
 * is its own nested type, so the two status types are not interchangeable in Java even though
 * their constants match.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of Stats API for model Tuning")
public class TuningStatsResponse extends CSRModelMessage {
  
  /**
   * Status of the request - Pending,Completed or TimeOut
   */
  public enum StatusEnum {
    Pending,  Completed,  TimeOut,
  }
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Starts empty, so getStats returns null only after setStats(null). Entries keep the order in
   * which they were added or deserialized; nothing here sorts them by part number.
   */
  private List<TuningStats> stats = new ArrayList<TuningStats>();
  
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }
  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }
  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("stats")
  @ApiModelProperty(required = false, value = "The actual Tuning Stats response object")
  public List<TuningStats> getStats() {
    return stats;
  }
  public void setStats(List<TuningStats> stats) {
    this.stats = stats;
  }

  /**
   * The stats list is printed through its own toString. For the default ArrayList, each
   * TuningStats block appears inside brackets, separated by commas.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TuningStatsResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  stats: ").append(stats).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
