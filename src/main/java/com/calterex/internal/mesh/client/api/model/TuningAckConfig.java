/*
 * Holds one device's reply to a tuning configuration request: the five tuning values that
 * TuningSetConfigRequest also carries, the current scan duty cycle, and the ID of the device that
 * answered. Jackson fills it by the JSON keys named in each getter's @JsonProperty, and
 * TuningAckConfigResponse gathers these in its ack_config list. Every field is a nullable Integer,
 * so a key missing from the reply leaves the field null rather than 0, and NON_NULL drops it again
 * if the object is written back out.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Tuning AckConfig response object")
public class TuningAckConfig extends CSRModelMessage {
  
  /**
   * The three traffic-ratio values are kept as separate integers and the class does no arithmetic
   * on them. A zero denominator, or any other value, passes through untouched.
   */
  private Integer numeratorHighTrafficNeighRatio = null;
  private Integer numeratorNormalTrafficNeighRatio = null;
  private Integer denominatorTrafficNeighRatio = null;
  private Integer normalGoalValue = null;
  private Integer highGoalValue = null;
  private Integer currentScanDutyCycle = null;
  private Integer deviceId = null;
  
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("NumeratorHighTrafficNeighRatio")
  @ApiModelProperty(required = false, value = "Default is 14. See tuning doc for explanation")
  public Integer getNumeratorHighTrafficNeighRatio() {
    return numeratorHighTrafficNeighRatio;
  }
  public void setNumeratorHighTrafficNeighRatio(Integer numeratorHighTrafficNeighRatio) {
    this.numeratorHighTrafficNeighRatio = numeratorHighTrafficNeighRatio;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("NumeratorNormalTrafficNeighRatio")
  @ApiModelProperty(required = false, value = "Default is 12. See tuning doc for explanation")
  public Integer getNumeratorNormalTrafficNeighRatio() {
    return numeratorNormalTrafficNeighRatio;
  }
  public void setNumeratorNormalTrafficNeighRatio(Integer numeratorNormalTrafficNeighRatio) {
    this.numeratorNormalTrafficNeighRatio = numeratorNormalTrafficNeighRatio;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("DenominatorTrafficNeighRatio")
  @ApiModelProperty(required = false, value = "Default is 10. See tuning doc for explanation")
  public Integer getDenominatorTrafficNeighRatio() {
    return denominatorTrafficNeighRatio;
  }
  public void setDenominatorTrafficNeighRatio(Integer denominatorTrafficNeighRatio) {
    this.denominatorTrafficNeighRatio = denominatorTrafficNeighRatio;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("NormalGoalValue")
  @ApiModelProperty(required = false, value = "Default is 60. See tuning doc for explanation")
  public Integer getNormalGoalValue() {
    return normalGoalValue;
  }
  public void setNormalGoalValue(Integer normalGoalValue) {
    this.normalGoalValue = normalGoalValue;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("HighGoalValue")
  @ApiModelProperty(required = false, value = "Default is 75. See tuning doc for explanation")
  public Integer getHighGoalValue() {
    return highGoalValue;
  }
  public void setHighGoalValue(Integer highGoalValue) {
    this.highGoalValue = highGoalValue;
  }

  /**
   * Per the property text this one field spans two scales. 1..100 is a percentage, while 101..255
   * means (x - 100) per mille, so 150 reads as 50 per mille (5%) and 100 as 100%. The class stores
   * the raw integer and leaves that decoding to whoever reads it.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("CurrentScanDutyCycle")
  @ApiModelProperty(required = false, value = "Duty cycle 1..100% or 101..255 (x-100) per mille")
  public Integer getCurrentScanDutyCycle() {
    return currentScanDutyCycle;
  }
  public void setCurrentScanDutyCycle(Integer currentScanDutyCycle) {
    this.currentScanDutyCycle = currentScanDutyCycle;
  }

  /**
   * The key is DeviceID, capitalised, not the Java name deviceId. It tells the entries in a
   * response's ack_config list apart by which device sent each one.
   */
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
   * Prints the keys in field order using their JSON names, with unset fields as null.
   * TuningAckConfigResponse.toString produces its ack_config text through this method, one block
   * per entry.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TuningAckConfig {\n");
    
    sb.append("  NumeratorHighTrafficNeighRatio: ").append(numeratorHighTrafficNeighRatio).append("\n");
    sb.append("  NumeratorNormalTrafficNeighRatio: ").append(numeratorNormalTrafficNeighRatio).append("\n");
    sb.append("  DenominatorTrafficNeighRatio: ").append(denominatorTrafficNeighRatio).append("\n");
    sb.append("  NormalGoalValue: ").append(normalGoalValue).append("\n");
    sb.append("  HighGoalValue: ").append(highGoalValue).append("\n");
    sb.append("  CurrentScanDutyCycle: ").append(currentScanDutyCycle).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
