package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-device result of a Beacon SetPayload call. It holds the same fields as
 * BeaconSetPayloadRequest, plus the DeviceID of the device that answered.
 */
@ApiModel(description = "The actual Beacon SetPayload response object")
public class BeaconSetPayload  extends CSRModelMessage  {
  
  
  private Integer payloadId = null;
  
 /**
   * 0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.
   */
  public enum BeaconTypeEnum {
    
    /**
     * Declaration order matches the 0x00..0x05 codes above, so ordinal() equals the code, and
     * reordering breaks that. By default Jackson writes and reads these by name, so renaming a
     * constant changes the JSON.
     */
    CSR, iBeacon, Eddystone_URL, Eddystone_UID, LTE_direct, Lumicast,   };
  private BeaconTypeEnum beaconType = null;
  
  /**
   * 0..0xBF (0..191) addresses raw advert data and 0xC0..0xFF (192..255) addresses non-advertising
   * data. Nothing here checks the range.
   */
  private Integer payloadOffset = null;
  
  /**
   * Starts empty, not null. NON_NULL skips only null, so "Payload": [] is still written until
   * setPayload(null) is called.
   */
  private List<Integer> payload = new ArrayList<Integer>();
  
  private Integer deviceId = null;
  
  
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
  @ApiModelProperty(required = false, value = "Payload data - up to 4 bytes total (segmented)")
  public List<Integer> getPayload() {
    // Returns the backing list itself, so changes a caller makes to it alter this object.
    return payload;
  }

  public void setPayload(List<Integer> payload) {
    this.payload = payload;
  }
  
  
   /**
   * Id of the responding device
   **/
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
   * Labels match the JSON property names, and unset fields print as "null".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconSetPayload {\n");
    
    sb.append("  PayloadID: ").append(payloadId).append("\n");
    sb.append("  BeaconType: ").append(beaconType).append("\n");
    sb.append("  PayloadOffset: ").append(payloadOffset).append("\n");
    sb.append("  Payload: ").append(payload).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
