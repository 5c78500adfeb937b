/*
 * Wraps the outcome of a tuning AckConfig call: a status from StatusEnum, a URL to poll while the
 * request is pending, and a list of TuningAckConfig entries. The list starts as an empty
 * ArrayList, so callers can read or add to it without a null check unless setAckConfig was given
 * null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of AckConfig API for model Tuning")
public class TuningAckConfigResponse extends CSRModelMessage {
  
  /**
   * Status of the request - Pending,Completed or TimeOut
   */
  public enum StatusEnum {
    /**
     * Under Jackson's default enum handling these constants are matched by exact name. A status
     * spelled differently in the JSON, for example in lower case, does not map to them.
     */
    Pending,  Completed,  TimeOut,
  }
  private StatusEnum status = null;
  private String statusUrl = null;
  /**
   * Unlike the null fields, this starts empty, so NON_NULL does not drop it. A response whose list
   * was never filled still serializes ack_config as an empty array.
   */
  private List<TuningAckConfig> ackConfig = new ArrayList<TuningAckConfig>();
  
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
  @JsonProperty("ack_config")
  @ApiModelProperty(required = false, value = "The actual Tuning AckConfig response object")
  public List<TuningAckConfig> getAckConfig() {
    return ackConfig;
  }
  /**
   * Keeps the caller's list itself rather than a copy, so later changes to that list show through
   * getAckConfig and toString.
   */
  public void setAckConfig(List<TuningAckConfig> ackConfig) {
    this.ackConfig = ackConfig;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TuningAckConfigResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  ack_config: ").append(ackConfig).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
