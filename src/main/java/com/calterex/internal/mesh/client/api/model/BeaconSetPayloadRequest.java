package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a Beacon SetPayload request. The four-byte limit and the offset ranges described below
 * are not enforced in this class.
 */
@ApiModel(description = "Request Object for SetPayload API for the Beacon model")
public class BeaconSetPayloadRequest  extends CSRModelMessage  {
  
  
  private Integer payloadId = null;
  
 /**
   * 0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.
   */
  public enum BeaconTypeEnum {
    
    /**
     * Same order-equals-code rule as in BeaconSetPayload. This is a separate enum type, so values
     * move between the two by name, not by type.
     */
    CSR, iBeacon, Eddystone_URL, Eddystone_UID, LTE_direct, Lumicast,   };
  private BeaconTypeEnum beaconType = null;
  
  /**
   * Example: 0x10 (16) writes into advert data, while 0xC4 (196) writes into non-advertising data.
   */
  private Integer payloadOffset = null;
  
  /**
   * Swagger marks Payload as required. An empty list is still sent as [] because NON_NULL skips
   * only null.
   */
  private List<Integer> payload = new ArrayList<Integer>();
  
  
   /**
   * ID of this payload (so beacon can know whether it needs to update).
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("PayloadID")
  @ApiModelProperty(required = false, value = "ID of this payload (so beacon can know whether it needs to update).")
  public Integer getPayloadId() {
    return payloadId;
  }

  public void setPayloadId(Integer payloadId) {
    this.payloadId = payloadId;
  }
  
  
   /**
   * 0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("BeaconType")
  @ApiModelProperty(required = false, value = "0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.")
  public BeaconTypeEnum getBeaconType() {
    return beaconType;
  }

  public void setBeaconType(BeaconTypeEnum beaconType) {
    this.beaconType = beaconType;
  }
  
  
   /**
   * Offset into Payload. If this number is 0..0xBF then it is an offset into the raw advert data. If this number is 0xC0.0xFF then it is an offset into non-advertising data (e.g. crypto information).
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("PayloadOffset")
  @ApiModelProperty(required = false, value = "Offset into Payload. If this number is 0..0xBF then it is an offset into the raw advert data. If this number is 0xC0.0xFF then it is an offset into non-advertising data (e.g. crypto information).")
  public Integer getPayloadOffset() {
    return payloadOffset;
  }

  public void setPayloadOffset(Integer payloadOffset) {
    this.payloadOffset = payloadOffset;
  }
  
  
   /**
   * Payload data - up to 4 bytes total (segmented)
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("Payload")
  @ApiModelProperty(required = true, value = "Payload data - up to 4 bytes total (segmented)")
  public List<Integer> getPayload() {
    // The backing list is returned directly, so adding to it changes the request.
    return payload;
  }

  public void setPayload(List<Integer> payload) {
    this.payload = payload;
  }
  
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconSetPayloadRequest {\n");
    
    sb.append("  PayloadID: ").append(payloadId).append("\n");
    sb.append("  BeaconType: ").append(beaconType).append("\n");
    sb.append("  PayloadOffset: ").append(payloadOffset).append("\n");
    sb.append("  Payload: ").append(payload).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
