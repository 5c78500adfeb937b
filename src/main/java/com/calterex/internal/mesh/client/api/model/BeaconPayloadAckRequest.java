package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request body for PayloadAck. It has the same fields as BeaconPayloadAck, without DeviceID.
 */
@ApiModel(description = "Request Object for PayloadAck API for the Beacon model")
public class BeaconPayloadAckRequest extends CSRModelMessage {


  /**
   0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.
   */
  public enum PayloadTypeEnum {
    /**
     * Keep this order, ordinal 0 CSR through 5 Lumicast, so it matches the codes in the
     * description.
     */
    CSR,
    iBeacon,
    Eddystone_URL,
    Eddystone_UID,
    LTE_direct,
    Lumicast
  }
  ;

  private PayloadTypeEnum payloadType = null;

  /**
   * 0 means success, set bits indicate missing packet numbers 1..16.
   **/
  private Integer ackOrNack = null;

  /**
   * Payload ID which was received, or 0xFFFF if no final packet was received.
   **/
  private Integer payloadId = null;

  /**
   0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("PayloadType")
  @ApiModelProperty(required = true, value = "0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.")
  public PayloadTypeEnum getPayloadType() {
    // required = true only documents the field for Swagger. Nothing here stops a null, and a null
    // field is left out of the JSON.
    return payloadType;
  }

  public void setPayloadType(PayloadTypeEnum payloadType) {
    this.payloadType = payloadType;
  }

  /**
   0 means success, set bits indicate missing packet numbers 1..16.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("AckOrNack")
  @ApiModelProperty(required = true, value = "0 means success, set bits indicate missing packet numbers 1..16.")
  public Integer getAckOrNack() {
    // 0 acknowledges all packets; otherwise set one bit for each missing packet.
    return ackOrNack;
  }

  public void setAckOrNack(Integer ackOrNack) {
    this.ackOrNack = ackOrNack;
  }

  /**
   Payload ID which was received, or 0xFFFF if no final packet was received.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("PayloadID")
  @ApiModelProperty(required = true, value = "Payload ID which was received, or 0xFFFF if no final packet was received.")
  public Integer getPayloadId() {
    // Send 65535 (0xFFFF) when no final packet was received.
    return payloadId;
  }

  public void setPayloadId(Integer payloadId) {
    this.payloadId = payloadId;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconPayloadAckRequest {\n");
    
    sb.append("  PayloadType: ").append(payloadType).append("\n");
    sb.append("  AckOrNack: ").append(ackOrNack).append("\n");
    sb.append("  PayloadID: ").append(payloadId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
