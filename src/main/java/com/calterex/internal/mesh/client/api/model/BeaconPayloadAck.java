package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * One device's acknowledgement of a beacon payload. Unlike the request form, it also carries the
 * DeviceID of the device that answered.
 */
@ApiModel(description = "The actual Beacon PayloadAck response object")
public class BeaconPayloadAck extends CSRModelMessage {


  /**
   0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.
   */
  public enum PayloadTypeEnum {
    /**
     * Constant order follows the codes in the description, ordinal 0 CSR through ordinal 5
     * Lumicast, so new types go at the end. This enum is a separate type from the one in
     * BeaconPayloadAckRequest, so values move between the two by name.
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
   * Id of the responding device
   **/
  private Integer deviceId = null;

  /**
   0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("PayloadType")
  @ApiModelProperty(required = false, value = "0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.")
  public PayloadTypeEnum getPayloadType() {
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
  @ApiModelProperty(required = false, value = "0 means success, set bits indicate missing packet numbers 1..16.")
  public Integer getAckOrNack() {
    // Zero means every packet arrived. Any set bit names a missing packet, and with sixteen packet
    // numbers the meaningful range is 0 to 0xFFFF (65535).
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
  @ApiModelProperty(required = false, value = "Payload ID which was received, or 0xFFFF if no final packet was received.")
  public Integer getPayloadId() {
    // 0xFFFF is 65535 as an Integer. That value means no final packet arrived, so it is not a real
    // payload ID.
    return payloadId;
  }

  public void setPayloadId(Integer payloadId) {
    this.payloadId = payloadId;
  }

  /**
   Id of the responding device
  **/
  @JsonInclude(Include.NON_NULL)
  @JsonProperty("DeviceID")
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconPayloadAck {\n");
    
    sb.append("  PayloadType: ").append(payloadType).append("\n");
    sb.append("  AckOrNack: ").append(ackOrNack).append("\n");
    sb.append("  PayloadID: ").append(payloadId).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
