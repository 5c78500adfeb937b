package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * One device's report from the Types API. BeaconType here is a bit mask, not the enum used by
 * SetPayload and SetStatus.
 */
@ApiModel(description = "The actual Beacon Types response object")
public class BeaconTypes  extends CSRModelMessage  {
  
  
  /**
   * Bit n stands for the type with code n in BeaconTypeEnum, so each type is 1 << code. For
   * example, CSR plus Eddystone URL gives 0x01 | 0x04 = 0x05.
   */
  private Integer beaconType = null;
  
  /**
   * Percent, 0..100.
   */
  private Integer batteryLevel = null;
  
  /**
   * In 10-second buckets, so 3 means 30..39 s ago. 0xFFFF (65535) means nothing heard since the
   * proxy started, not roughly 182 hours, so test for it before scaling.
   */
  private Integer timeSinceLastMessage = null;
  
  private Integer deviceId = null;
  
  
   /**
   * 0x01=CSR, 0x02=iBeacon, 0x04=Eddystone URL, 0x08=Eddystone UID, 0x10=LTE direct, 0x20=Lumicast.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("BeaconType")
  @ApiModelProperty(required = false, value = "0x01=CSR, 0x02=iBeacon, 0x04=Eddystone URL, 0x08=Eddystone UID, 0x10=LTE direct, 0x20=Lumicast.")
  public Integer getBeaconType() {
    return beaconType;
  }

  public void setBeaconType(Integer beaconType) {
    this.beaconType = beaconType;
  }
  
  
   /**
   * 0..100 (percent)
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("BatteryLevel")
  @ApiModelProperty(required = false, value = "0..100 (percent)")
  public Integer getBatteryLevel() {
    return batteryLevel;
  }

  public void setBatteryLevel(Integer batteryLevel) {
    this.batteryLevel = batteryLevel;
  }
  
  
   /**
   * Time in 10s of seconds since last message received. 0 means message received less than 10 seconds ago, 1 means 10..19 seconds and so on. The special value 0xFFFF means no messages have been received from this beacon since the proxy was last started. If this message is received direct from a beacon rather than from a proxy, this field will always be 0.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("TimeSinceLastMessage")
  @ApiModelProperty(required = false, value = "Time in 10s of seconds since last message received. 0 means message received less than 10 seconds ago, 1 means 10..19 seconds and so on. The special value 0xFFFF means no messages have been received from this beacon since the proxy was last started. If this message is received direct from a beacon rather than from a proxy, this field will always be 0.")
  public Integer getTimeSinceLastMessage() {
    return timeSinceLastMessage;
  }

  public void setTimeSinceLastMessage(Integer timeSinceLastMessage) {
    this.timeSinceLastMessage = timeSinceLastMessage;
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
  
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconTypes {\n");
    
    sb.append("  BeaconType: ").append(beaconType).append("\n");
    sb.append("  BatteryLevel: ").append(batteryLevel).append("\n");
    sb.append("  TimeSinceLastMessage: ").append(timeSinceLastMessage).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
