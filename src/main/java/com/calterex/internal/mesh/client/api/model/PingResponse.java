/*
 * Holds one device's reply to a ping: arbitrary data, the time to live and signal strength at
 * reception, and the responding device's id, under the Jackson JSON keys ArbitraryData, TTLAtRx,
 * RSSIAtRx and DeviceID. Instances serve as the elements of the response list in
 * PingResponseResponse.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
* The actual Ping Response response object
**/
@ApiModel(description = "The actual Ping Response response object")
public class PingResponse extends CSRModelMessage {
    /**
     * Empty list by default, so it is written as [] unless set to null; the three Integer fields
     * start null and stay out of the JSON until set.
     */
    private List<Integer> arbitraryData = new ArrayList<Integer>();
    private Integer ttlAtRx = null;
    private Integer rssiAtRx = null;
    private Integer deviceId = null;

    /**
    * Arbitrary data
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("ArbitraryData")@ApiModelProperty(required = false,value = "Arbitrary data")
    public List<Integer> getArbitraryData() {
        return arbitraryData;
    }

    public void setArbitraryData(List<Integer> arbitraryData) {
        this.arbitraryData = arbitraryData;
    }

    /**
    * Time to live when received
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("TTLAtRx")@ApiModelProperty(required = false,value = "Time to live when received")
    public Integer getTTLAtRx() {
        return ttlAtRx;
    }

    /**
     * Getter and setter share the TTLAtRx stem, so Jackson applies the getter's TTLAtRx key to
     * both reading and writing; renaming only one of the two methods would split them into
     * separate properties.
     */
    public void setTTLAtRx(Integer ttlAtRx) {
        this.ttlAtRx = ttlAtRx;
    }

    /**
    * Receiver signal strength when received
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("RSSIAtRx")@ApiModelProperty(required = false,value = "Receiver signal strength when received")
    public Integer getRSSIAtRx() {
        return rssiAtRx;
    }

    public void setRSSIAtRx(Integer rssiAtRx) {
        this.rssiAtRx = rssiAtRx;
    }

    /**
    * Id of the responding device
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("DeviceID")@ApiModelProperty(required = false,value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }


    /**
     * Prints every field, showing null values as the word null and the list through its own
     * toString, e.g. ArbitraryData: [1, 2].
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class PingResponse {\n");
        
        sb.append("  ArbitraryData: ").append(arbitraryData).append("\n");
        sb.append("  TTLAtRx: ").append(ttlAtRx).append("\n");
        sb.append("  RSSIAtRx: ").append(rssiAtRx).append("\n");
        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
