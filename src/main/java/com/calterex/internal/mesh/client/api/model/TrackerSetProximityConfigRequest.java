/*
 * Carries the seven settings of a tracker's proximity configuration as nullable Integers, which
 * Jackson turns into JSON or reads back from it, with Swagger annotations describing each key.
 * Every getter pairs one field with a capitalised JSON key and is marked NON_NULL, so settings the
 * caller never set are left out of the serialized object rather than sent as null. toString prints
 * all seven keys, nulls included, for logging.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetProximityConfig API for the Tracker model")
public class TrackerSetProximityConfigRequest extends CSRModelMessage {
  
  /**
   * All seven fields start null, meaning not set. Because every getter is NON_NULL, a request
   * where only some setters were called serializes only those keys, and the receiver sees absent
   * keys rather than zeros.
   */
  private Integer zone0RssiThreshold = null;
  private Integer zone1RssiThreshold = null;
  private Integer zone2RssiThreshold = null;
  private Integer cacheDeleteInterval = null;
  private Integer delayOffset = null;
  private Integer delayFactor = null;
  private Integer reportDest = null;
  
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("Zone0RssiThreshold")
  @ApiModelProperty(required = true, value = "Threshold in dBm for Zone 0  (signed). Default -60")
  public Integer getZone0RssiThreshold() {
    return zone0RssiThreshold;
  }
  /**
   * Stores the value as given with no range or sign check. A positive number or thresholds out of
   * the descending order of the shown defaults (-60, -83, -100) pass through unchanged.
   */
  public void setZone0RssiThreshold(Integer zone0RssiThreshold) {
    this.zone0RssiThreshold = zone0RssiThreshold;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("Zone1RssiThreshold")
  @ApiModelProperty(required = true, value = "Threshold in dBm for Zone 1 (signed). Default -83")
  public Integer getZone1RssiThreshold() {
    return zone1RssiThreshold;
  }
  public void setZone1RssiThreshold(Integer zone1RssiThreshold) {
    this.zone1RssiThreshold = zone1RssiThreshold;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("Zone2RssiThreshold")
  @ApiModelProperty(required = true, value = "Threshold in dBm for Zone 2 (signed). Default -100")
  public Integer getZone2RssiThreshold() {
    return zone2RssiThreshold;
  }
  public void setZone2RssiThreshold(Integer zone2RssiThreshold) {
    this.zone2RssiThreshold = zone2RssiThreshold;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("CacheDeleteInterval")
  @ApiModelProperty(required = true, value = "How long until cached entry is deleted (seconds). Default 600")
  public Integer getCacheDeleteInterval() {
    return cacheDeleteInterval;
  }
  public void setCacheDeleteInterval(Integer cacheDeleteInterval) {
    this.cacheDeleteInterval = cacheDeleteInterval;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("DelayOffset")
  @ApiModelProperty(required = true, value = "Offset value for RSSI to delay computation. Default 60")
  public Integer getDelayOffset() {
    return delayOffset;
  }
  public void setDelayOffset(Integer delayOffset) {
    this.delayOffset = delayOffset;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("DelayFactor")
  @ApiModelProperty(required = true, value = "Factor for RSSI to delay computation. Default 30")
  public Integer getDelayFactor() {
    return delayFactor;
  }
  public void setDelayFactor(Integer delayFactor) {
    this.delayFactor = delayFactor;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("ReportDest")
  @ApiModelProperty(required = true, value = "Destination ID to which asset reports will be sent. Default 0 ")
  public Integer getReportDest() {
    return reportDest;
  }
  public void setReportDest(Integer reportDest) {
    this.reportDest = reportDest;
  }

  /**
   * StringBuilder appends a null Integer as the text null. Unset fields therefore show up
   * explicitly here, unlike in the JSON, where they are missing.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TrackerSetProximityConfigRequest {\n");
    
    sb.append("  Zone0RssiThreshold: ").append(zone0RssiThreshold).append("\n");
    sb.append("  Zone1RssiThreshold: ").append(zone1RssiThreshold).append("\n");
    sb.append("  Zone2RssiThreshold: ").append(zone2RssiThreshold).append("\n");
    sb.append("  CacheDeleteInterval: ").append(cacheDeleteInterval).append("\n");
    sb.append("  DelayOffset: ").append(delayOffset).append("\n");
    sb.append("  DelayFactor: ").append(delayFactor).append("\n");
    sb.append("  ReportDest: ").append(reportDest).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
