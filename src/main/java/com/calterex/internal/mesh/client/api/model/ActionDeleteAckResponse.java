/*
 * Wraps the reply to an action delete request: a request status, a URL to poll while pending, and
 * the list of ActionDeleteAck entries under delete_ack. Jackson uses the getter's key for each
 * field and leaves null fields out of output.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of DeleteAck API for model Action")
public class ActionDeleteAckResponse extends CSRModelMessage {

  private StatusEnum status = null;
  /**
   * Stays null unless set, and while null the status_url key is dropped from output.
   */
  private String statusUrl = null;
  /**
   * Initialised empty so getDeleteAck returns a list, not null, until a caller or the JSON sets
   * null. Jackson still writes an empty list as [].
   */
  private List<ActionDeleteAck> deleteAck = new ArrayList<ActionDeleteAck>();

  /**
   * Status of the request - Pending,Completed or TimeOut
   **/
  @JsonInclude(value= JsonInclude.Include.NON_NULL )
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
  @JsonInclude(value= JsonInclude.Include.NON_NULL )
  @JsonProperty("status_url")
  @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
  public String getStatusUrl() {
    return statusUrl;
  }
  public void setStatusUrl(String statusUrl) {
    this.statusUrl = statusUrl;
  }
  /**
   * The actual Action DeleteAck response object
   **/
  @JsonInclude(value= JsonInclude.Include.NON_NULL )
  @JsonProperty("delete_ack")
  @ApiModelProperty(required = false, value = "The actual Action DeleteAck response object")
  public List<ActionDeleteAck> getDeleteAck() {
    return deleteAck;
  }
  public void setDeleteAck(List<ActionDeleteAck> deleteAck) {
    this.deleteAck = deleteAck;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ActionDeleteAckResponse {\n");

    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    sb.append("  delete_ack: ").append(deleteAck).append("\n");
    sb.append("}\n");
    return sb.toString();
  }


  /**
   * Matched by exact constant name under Jackson's default enum handling, so TimeOut must keep its
   * casing in the JSON.
   */
  public enum StatusEnum {
    Pending,Completed,TimeOut
  }

}
