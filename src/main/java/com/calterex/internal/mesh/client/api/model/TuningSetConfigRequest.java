/*
 * Describes a tuning configuration to send out: five tuning values, a scan duty cycle, and whether
 * an acknowledgement is wanted. Each field is a nullable Integer or enum, and NON_NULL on every
 * getter means only the fields a caller set appear in the JSON. A request built by calling a
 * single setter therefore serializes just that one key from this class. Replies use the same field
 * names in TuningAckConfig.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetConfig API for the Tuning model")
public class TuningSetConfigRequest extends CSRModelMessage {
  
  /**
   * Whether ack required
   */
  public enum AckRequestEnum {
    /**
     * Ack is an enum rather than a boolean. Under Jackson's default handling it travels as the
     * text False or True, not as a JSON boolean.
     */
    False,  True,
  }
  /**
   * Every field starts null so that unset values are omitted from the request instead of being
   * sent as 0. This matters because the property text gives 0 a special meaning for
   * NormalGoalValue.
   */
  private Integer numeratorHighTrafficNeighRatio = null;
  private Integer numeratorNormalTrafficNeighRatio = null;
  private Integer denominatorTrafficNeighRatio = null;
  private Integer normalGoalValue = null;
  private Integer highGoalValue = null;
  private Integer currentScanDutyCycle = null;
  private AckRequestEnum ackRequest = null;
  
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

  /**
   * Per the property text, 0 here disables or suspends tuning rather than setting a goal of zero.
   * The class passes it through like any other number.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("NormalGoalValue")
  @ApiModelProperty(required = false, value = "Default is 60. Set to 0 to disable/suspend tuning")
  public Integer getNormalGoalValue() {
    return normalGoalValue;
  }
  public void setNormalGoalValue(Integer normalGoalValue) {
    this.normalGoalValue = normalGoalValue;
  }

  /**
   * The property text reserves 254 (suspend) and 255 (disable), so those two are not read as goal
   * values. Nothing in this class checks the range.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("HighGoalValue")
  @ApiModelProperty(required = false, value = "Default is 75. Set to 254 to suspend, 255 to disable tuning")
  public Integer getHighGoalValue() {
    return highGoalValue;
  }
  public void setHighGoalValue(Integer highGoalValue) {
    this.highGoalValue = highGoalValue;
  }

  /**
   * Uses the same two-scale encoding as TuningAckConfig: 40 asks for 40%, and 105 asks for 5 per
   * mille (0.5%).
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

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("AckRequest")
  @ApiModelProperty(required = false, value = "Whether ack required")
  public AckRequestEnum getAckRequest() {
    return ackRequest;
  }
  /**
   * Leaving this null omits AckRequest from the JSON entirely, which is not the same as sending
   * False.
   */
  public void setAckRequest(AckRequestEnum ackRequest) {
    this.ackRequest = ackRequest;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TuningSetConfigRequest {\n");
    
    sb.append("  NumeratorHighTrafficNeighRatio: ").append(numeratorHighTrafficNeighRatio).append("\n");
    sb.append("  NumeratorNormalTrafficNeighRatio: ").append(numeratorNormalTrafficNeighRatio).append("\n");
    sb.append("  DenominatorTrafficNeighRatio: ").append(denominatorTrafficNeighRatio).append("\n");
    sb.append("  NormalGoalValue: ").append(normalGoalValue).append("\n");
    sb.append("  HighGoalValue: ").append(highGoalValue).append("\n");
    sb.append("  CurrentScanDutyCycle: ").append(currentScanDutyCycle).append("\n");
    sb.append("  AckRequest: ").append(ackRequest).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
