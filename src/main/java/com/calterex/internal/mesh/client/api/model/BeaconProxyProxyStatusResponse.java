/*
 * Carries the reply to a beacon proxy status request as a Jackson-serialized bean. It holds a
 * Pending, Completed or TimeOut status, a URL for checking pending requests, and a list of
 * BeaconProxyProxyStatus entries. The getters hold the JSON names and the NON_NULL rule, so fields
 * left null are not written. toString gives a line per field using the JSON names.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of ProxyStatus API for model Beacon_proxy")
public class BeaconProxyProxyStatusResponse extends CSRModelMessage {


  /**
   * Status of the request - Pending,Completed or TimeOut
   */
  public enum StatusEnum {
    /**
     * Jackson writes and reads these constants by their names by default, so renaming one changes
     * the wire value.
     */
    Pending,
    Completed,
    TimeOut
  }
  ;

  /**
   * Null until assigned, which keeps "status" out of serialized output.
   */
  private StatusEnum status = null;

  /**
   * Status check URL for pending responses.
   **/
  private String statusUrl = null;

  /**
   * The actual Beacon_proxy ProxyStatus response object
   **/
  private List<com.calterex.internal.mesh.client.api.model.BeaconProxyProxyStatus> proxyStatus = new ArrayList<com.calterex.internal.mesh.client.api.model.BeaconProxyProxyStatus>();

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
   The actual Beacon_proxy ProxyStatus response object
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("proxy_status")
  @ApiModelProperty(required = false, value = "The actual Beacon_proxy ProxyStatus response object")
  public List<com.calterex.internal.mesh.client.api.model.BeaconProxyProxyStatus> getProxyStatus() {
    // Returns the live list, so callers can fill it in place; the field starts as an empty list
    // and serializes as [].
    return proxyStatus;
  }

  public void setProxyStatus(List<com.calterex.internal.mesh.client.api.model.BeaconProxyProxyStatus> proxyStatus) {
    // Keeps the given reference as is. A null value removes "proxy_status" from the JSON.
    this.proxyStatus = proxyStatus;
  }


  /**
   * Unlike the JSON form, this text includes null fields, printed as "null" by
   * StringBuilder.append(Object).
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconProxyProxyStatusResponse {\n");
    
    sb.append("  status: ").append(status).append("\n");
    sb.append("  status_url: ").append(statusUrl).append("\n");
    // ArrayList.toString prints each proxy status entry through that entry's own toString.
    sb.append("  proxy_status: ").append(proxyStatus).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
