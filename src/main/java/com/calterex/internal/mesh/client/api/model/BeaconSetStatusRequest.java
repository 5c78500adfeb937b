/*
 * Carries the settings for a Beacon SetStatus request: which beacon type to configure, its
 * transmit interval, how often and how long the node joins the mesh, and its transmit power. Every
 * property is marked required in the Swagger model, but nothing in the class checks this. Each
 * value starts null and NON_NULL drops null values from the JSON, so an unset field is simply
 * absent.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetStatus API for the Beacon model")
public class BeaconSetStatusRequest  extends CSRModelMessage  {
  
  
  /**
   * 0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.
   */
  public enum BeaconTypeEnum {
    
    /**
     * Declaration order gives each constant an ordinal equal to the code listed above, e.g.
     * Eddystone_UID is ordinal 3, while Jackson by default writes the constant name, not the
     * ordinal.
     */
    CSR, iBeacon, Eddystone_URL, Eddystone_UID, LTE_direct, Lumicast,   };
  private BeaconTypeEnum beaconType = null;
  
  /**
   * In hundredths of a second, so 50 means a transmission every half second and 100 one per
   * second.
   */
  private Integer beaconInterval = null;
  
  private Integer meshInterval = null;
  
  /**
   * In units of ten seconds, so a value of 6 keeps the node acting as a mesh node for 60 seconds.
   */
  private Integer meshTime = null;
  
  /**
   * The JSON key is fixed as TXPower by the getter annotation, since the getter and setter are
   * named getTXPower and setTXPower rather than after this field.
   */
  private Integer txPower = null;
  
  
   /**
   * 0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("BeaconType")
  @ApiModelProperty(required = true, value = "0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.")
  public BeaconTypeEnum getBeaconType() {
    return beaconType;
  }

  public void setBeaconType(BeaconTypeEnum beaconType) {
    this.beaconType = beaconType;
  }
  
  
   /**
   * Time between beacon transmissions in 100ths of seconds (0..100). Setting this to 0 stops that beacon type transmitting.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("BeaconInterval")
  @ApiModelProperty(required = true, value = "Time between beacon transmissions in 100ths of seconds (0..100). Setting this to 0 stops that beacon type transmitting.")
  public Integer getBeaconInterval() {
    return beaconInterval;
  }

  public void setBeaconInterval(Integer beaconInterval) {
    this.beaconInterval = beaconInterval;
  }
  
  
   /**
   * How many minutes between mesh wakeups (1..N).
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("MeshInterval")
  @ApiModelProperty(required = true, value = "How many minutes between mesh wakeups (1..N).")
  public Integer getMeshInterval() {
    return meshInterval;
  }

  public void setMeshInterval(Integer meshInterval) {
    this.meshInterval = meshInterval;
  }
  
  
   /**
   * How long node stays as a mesh node (10s of seconds).
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("MeshTime")
  @ApiModelProperty(required = true, value = "How long node stays as a mesh node (10s of seconds).")
  public Integer getMeshTime() {
    return meshTime;
  }

  public void setMeshTime(Integer meshTime) {
    this.meshTime = meshTime;
  }
  
  
   /**
   * -127..+127 dbM.
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL) 
  @JsonProperty("TXPower")
  @ApiModelProperty(required = true, value = "-127..+127 dbM.")
  public Integer getTXPower() {
    return txPower;
  }

  public void setTXPower(Integer txPower) {
    this.txPower = txPower;
  }
  
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconSetStatusRequest {\n");
    
    sb.append("  BeaconType: ").append(beaconType).append("\n");
    sb.append("  BeaconInterval: ").append(beaconInterval).append("\n");
    sb.append("  MeshInterval: ").append(meshInterval).append("\n");
    sb.append("  MeshTime: ").append(meshTime).append("\n");
    sb.append("  TXPower: ").append(txPower).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
