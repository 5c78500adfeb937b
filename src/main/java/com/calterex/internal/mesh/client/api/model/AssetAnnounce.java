/*
 * Carries one device's asset announce result: its transmit power, broadcast interval, side-effects
 * value and device id, all as nullable integers. Jackson reads and writes them under capitalised
 * names through the annotated getters, skipping any that are null, and toString lists them for
 * logging.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Asset Announce response object
 */
@ApiModel(description = "The actual Asset Announce response object")
public class AssetAnnounce extends CSRModelMessage {
    /**
     * All four fields are boxed and start null. A reply that lacks a field leaves it null, and
     * serializing the object again omits it instead of writing zero.
     */
    private Integer txPower = null;

    private Integer interval = null;

    /**
     * Held as a plain integer; this class attaches no meaning to its bits or values.
     */
    private Integer sideEffects = null;

    private Integer deviceId = null;

    /**
     * Asset TxPower
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("TxPower")
    @ApiModelProperty(required = false, value = "Asset TxPower")
    public Integer getTxPower() {
        return txPower;
    }
    public void setTxPower(Integer txPower) {
        this.txPower = txPower;
    }

    /**
     * Interval between asset broadcasts
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Interval")
    @ApiModelProperty(required = false, value = "Interval between asset broadcasts")
    public Integer getInterval() {
        return interval;
    }
    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    /**
     * Side effects for this asset
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("SideEffects")
    @ApiModelProperty(required = false, value = "Side effects for this asset")
    public Integer getSideEffects() {
        return sideEffects;
    }
    public void setSideEffects(Integer sideEffects) {
        this.sideEffects = sideEffects;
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
     * Prints null for any field that was never set, unlike the JSON form, which leaves such fields
     * out.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class AssetAnnounce {\n");

        sb.append("  TxPower: ").append(txPower).append("\n");
        sb.append("  Interval: ").append(interval).append("\n");
        sb.append("  SideEffects: ").append(sideEffects).append("\n");
        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
