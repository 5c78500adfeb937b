/*
 * Models the reply to a beacon payload acknowledgement request as a Jackson-mapped bean. It holds
 * a Pending, Completed or TimeOut status, a URL for checking pending requests, and a list of
 * BeaconPayloadAck entries. Each getter carries its JSON name and NON_NULL inclusion, so only
 * fields that hold a value are written. toString renders every field, including null ones, for
 * logging.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of PayloadAck API for model Beacon")
public class BeaconPayloadAckResponse extends CSRModelMessage {


  /**
   * Status of the request - Pending,Completed or TimeOut
   */
  public enum StatusEnum {
    /**
     * The constant names are the JSON strings under Jackson's default enum handling, so they must
     * match what the service sends.
     */
    Pending,
    Completed,
    TimeOut
  }
  ;

  /**
   * Null by default, which NON_NULL turns into an absent "status" key when serialized.
   */
  private StatusEnum status = null;

  /**
   * Status check URL for pending responses.
   **/
  private String statusUrl = null;

  /**
   * The actual Beacon PayloadAck response object
   **/
  private List<com.calterex.internal.mesh.client.api.model.BeaconPayloadAck> payloadAck = new ArrayList<com.calterex.internal.mesh.client.api.model.BeaconPayloadAck>();

  /**
   Status of the request - Pending,Completed or TimeOut
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("status")
  @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
  public StatusEnum getStatus() {
    return status;
  }

  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  /**
   Status check URL for pending responses.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }

  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }

  /**
   The actual Beacon PayloadAck response object
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("payload_ack")
  @ApiModelProperty(required = false, value = "The actual Beacon PayloadAck response object")
  public List<com.calterex.internal.mesh.client.api.model.BeaconPayloadAck> getPayloadAck() {
    // Hands out the live list; callers that add or remove entries modify this object directly.
    return payloadAck;
  }

  public void setPayloadAck(List<com.calterex.internal.mesh.client.api.model.BeaconPayloadAck> payloadAck) {
    // Stores the reference without copying. Passing null makes the "payload_ack" key disappear
    // from JSON output, where an empty list would have produced [].
    this.payloadAck = payloadAck;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconPayloadAckResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // Each acknowledgement prints through its own toString inside the list's brackets.
    sb.append("  payload_ack: ").append(payloadAck).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
