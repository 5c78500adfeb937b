/*
 * Holds one part of a device's neighbour statistics: a part number, an ID, seen rate and RSSI for
 * up to two neighbours, and the reporting device's ID. Parts are chained by the more-to-come flag
 * in the part number, and TuningStatsResponse collects them in its stats list. Fields are nullable
 * Integers that Jackson fills by each getter's key, so a part that carries only one neighbour
 * leaves the second trio null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Tuning Stats response object")
public class TuningStats extends CSRModelMessage {
  
  private Integer partNumber = null;
  /**
   * Neighbour fields come in numbered trios (ID, rate, RSSI), and each trio describes the same
   * neighbour. Keep the three in step when editing any of them.
   */
  private Integer neighbourId1 = null;
  private Integer neighbourRate1 = null;
  private Integer neighbourRssi1 = null;
  private Integer neighbourId2 = null;
  private Integer neighbourRate2 = null;
  private Integer neighbourRssi2 = null;
  private Integer deviceId = null;
  
  /**
   * Bit 7 (value 128) flags that more parts follow, and the index sits in the low bits. So 130
   * reads as part 2 with more to come, and 2 as part 2 and last. The class keeps the raw value;
   * getPartNumber() & 0x7F strips the flag.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("PartNumber")
  @ApiModelProperty(required = false, value = "Part number (0..31). Bit 7 means more to come")
  public Integer getPartNumber() {
    return partNumber;
  }
  public void setPartNumber(Integer partNumber) {
    this.partNumber = partNumber;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("NeighbourId1")
  @ApiModelProperty(required = false, value = "ID of first neighbour in this message")
  public Integer getNeighbourId1() {
    return neighbourId1;
  }
  public void setNeighbourId1(Integer neighbourId1) {
    this.neighbourId1 = neighbourId1;
  }

  /**
   * 6.2 fixed point stores the rate times 4, with two fractional bits. 255 stands for 63.75 and 10
   * for 2.5, so divide by 4.0 to get the rate back.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("NeighbourRate1")
  @ApiModelProperty(required = false, value = "Average rate neighbour 1 is seen, 6.2 fixed point format, 0..63.75")
  public Integer getNeighbourRate1() {
    return neighbourRate1;
  }
  public void setNeighbourRate1(Integer neighbourRate1) {
    this.neighbourRate1 = neighbourRate1;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("NeighbourRssi1")
  @ApiModelProperty(required = false, value = "Average RSSI of neighbour 1")
  public Integer getNeighbourRssi1() {
    return neighbourRssi1;
  }
  public void setNeighbourRssi1(Integer neighbourRssi1) {
    this.neighbourRssi1 = neighbourRssi1;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("NeighbourId2")
  @ApiModelProperty(required = false, value = "ID of second neighbour in this message")
  public Integer getNeighbourId2() {
    return neighbourId2;
  }
  public void setNeighbourId2(Integer neighbourId2) {
    this.neighbourId2 = neighbourId2;
  }

  /**
   * Uses the same 6.2 scaling as NeighbourRate1, so values from the two neighbours compare
   * directly as raw integers.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("NeighbourRate2")
  @ApiModelProperty(required = false, value = "Average rate neighbour 2 is seen, 6.2 fixed point format, 0..63.75")
  public Integer getNeighbourRate2() {
    return neighbourRate2;
  }
  public void setNeighbourRate2(Integer neighbourRate2) {
    this.neighbourRate2 = neighbourRate2;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("NeighbourRssi2")
  @ApiModelProperty(required = false, value = "Average RSSI of neighbour 2")
  public Integer getNeighbourRssi2() {
    return neighbourRssi2;
  }
  public void setNeighbourRssi2(Integer neighbourRssi2) {
    this.neighbourRssi2 = neighbourRssi2;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  /**
   * Prints both neighbour trios even when the second is unset, showing its fields as null. The
   * whole block becomes one element of TuningStatsResponse's printed list.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TuningStats {\n");
    
    sb.append("  PartNumber: ").append(partNumber).append("\n");
    sb.append("  NeighbourId1: ").append(neighbourId1).append("\n");
    sb.append("  NeighbourRate1: ").append(neighbourRate1).append("\n");
    sb.append("  NeighbourRssi1: ").append(neighbourRssi1).append("\n");
    sb.append("  NeighbourId2: ").append(neighbourId2).append("\n");
    sb.append("  NeighbourRate2: ").append(neighbourRate2).append("\n");
    sb.append("  NeighbourRssi2: ").append(neighbourRssi2).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
