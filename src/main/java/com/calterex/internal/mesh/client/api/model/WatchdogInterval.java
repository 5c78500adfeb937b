/*
 * Holds one device's reported watchdog settings: the maximum interval between watchdog messages,
 * how long the device listens after sending one, and the device's ID. All three are nullable
 * Integers that Jackson maps from the capitalised keys on the getters and that NON_NULL omits when
 * null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Watchdog Interval response object")
public class WatchdogInterval extends CSRModelMessage {
  
  private Integer interval = null;
  private Integer activeAfterTime = null;
  private Integer deviceId = null;
  
  /**
   * Seconds, per the property text; the class does no unit conversion.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("Interval")
  @ApiModelProperty(required = false, value = "The current watchdog Interval in seconds that contains the maximum interval that watchdog messages should be sent.")
  public Integer getInterval() {
    return interval;
  }
  public void setInterval(Integer interval) {
    this.interval = interval;
  }

  /**
   * Unlike Interval, the property text states no unit for this value, so do not assume seconds
   * when comparing the two.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("ActiveAfterTime")
  @ApiModelProperty(required = false, value = "The current watchdog ActiveAfterTime that contains the period of time that a device will listen for responses after sending a watchdog message.")
  public Integer getActiveAfterTime() {
    return activeAfterTime;
  }
  public void setActiveAfterTime(Integer activeAfterTime) {
    this.activeAfterTime = activeAfterTime;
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
   * Prints all three keys, with unset ones as null.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class WatchdogInterval {\n");
    
    sb.append("  Interval: ").append(interval).append("\n");
    sb.append("  ActiveAfterTime: ").append(activeAfterTime).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
