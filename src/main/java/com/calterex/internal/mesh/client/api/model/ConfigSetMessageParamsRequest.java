/*
 * Request body that sets a device's message parameters: the maximum transmit queue size and the
 * repeat counts for relayed and self-originated messages. Jackson writes them as TxQueueSize,
 * RelayRepeatCount and DeviceRepeatCount, and leaves out any that are still null. It matches
 * ConfigMessageParams without the DeviceID field.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetMessageParams API for the Config model")
public class ConfigSetMessageParamsRequest extends CSRModelMessage {
    /**
     * All three fields start as null and are marked required only in the Swagger metadata. A
     * caller that forgets one sends a body without that key rather than a zero.
     */
    private Integer txQueueSize = null;
    private Integer relayRepeatCount = null;
    private Integer deviceRepeatCount = null;

    /**
     * Max number of messages in transmit queue.
     *
     * @return txQueueSize
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("TxQueueSize")
    @ApiModelProperty(required = true, value = "Max number of messages in transmit queue.")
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
    @ApiModelProperty(required = true, value = "Number of times to transmit a relayed message.")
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
    @ApiModelProperty(required = true, value = "Number of times to transmit a message from this device.")
    public Integer getDeviceRepeatCount() {
        return deviceRepeatCount;
    }

    public void setDeviceRepeatCount(Integer deviceRepeatCount) {
        this.deviceRepeatCount = deviceRepeatCount;
    }


    @Override
    public String toString() {
        // Lists the fields in the same order and with the same labels as the JSON keys, e.g.
        // TxQueueSize: 4, RelayRepeatCount: 2, DeviceRepeatCount: null.
        return "class ConfigSetMessageParamsRequest {\n" +
                "  TxQueueSize: " + txQueueSize + "\n" +
                "  RelayRepeatCount: " + relayRepeatCount + "\n" +
                "  DeviceRepeatCount: " + deviceRepeatCount + "\n" +
                "}\n";
    }
}
