/*
 * Carries one device's message settings as reported in a message-params reply: transmit queue
 * size, repeat counts for relayed and self-originated messages, and the responding device's ID.
 * All four are boxed Integers that start as null. Jackson omits any value that is still null when
 * writing JSON, so a partly filled object serializes only the keys that were set.
 * ConfigMessageParamsResponse holds a list of these.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Config MessageParams response object")
public class ConfigMessageParams extends CSRModelMessage {
    /**
     * Boxed rather than int, so an absent value stays null and is skipped by NON_NULL instead of
     * being sent as 0.
     */
    private Integer txQueueSize = null;
    private Integer relayRepeatCount = null;
    private Integer deviceRepeatCount = null;
    /**
     * Not part of the set request; ConfigSetMessageParamsRequest has only the other three fields.
     */
    private Integer deviceId = null;

    /**
     * Max number of messages in transmit queue.
     *
     * @return txQueueSize
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("TxQueueSize")
    @ApiModelProperty(required = false, value = "Max number of messages in transmit queue.")
    public Integer getTxQueueSize() {
        return txQueueSize;
    }

    public void setTxQueueSize(Integer txQueueSize) {
        this.txQueueSize = txQueueSize;
    }

    /**
     * Number of times to transmit a relayed message.
     *
     * @return relayRepeatCount
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("RelayRepeatCount")
    @ApiModelProperty(required = false, value = "Number of times to transmit a relayed message.")
    public Integer getRelayRepeatCount() {
        return relayRepeatCount;
    }

    public void setRelayRepeatCount(Integer relayRepeatCount) {
        this.relayRepeatCount = relayRepeatCount;
    }

    /**
     * Number of times to transmit a message from this device.
     *
     * @return deviceRepeatCount
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceRepeatCount")
    @ApiModelProperty(required = false, value = "Number of times to transmit a message from this device.")
    public Integer getDeviceRepeatCount() {
        return deviceRepeatCount;
    }

    public void setDeviceRepeatCount(Integer deviceRepeatCount) {
        this.deviceRepeatCount = deviceRepeatCount;
    }

    /**
     * Id of the responding device
     *
     * @return deviceId
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceID")
    @ApiModelProperty(required = false, value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }


    @Override
    public String toString() {
        // Unset fields print as null here even though they are left out of the JSON. For example,
        // setting only TxQueueSize to 8 gives TxQueueSize: 8 followed by three lines ending in
        // null.
        return "class ConfigMessageParams {\n" +
                "  TxQueueSize: " + txQueueSize + "\n" +
                "  RelayRepeatCount: " + relayRepeatCount + "\n" +
                "  DeviceRepeatCount: " + deviceRepeatCount + "\n" +
                "  DeviceID: " + deviceId + "\n" +
                "}\n";
    }
}
