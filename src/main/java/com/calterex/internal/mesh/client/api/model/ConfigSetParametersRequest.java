package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request body for SetParameters. Each field is marked required, but that is only documentation:
 * no value is checked for null or range here, and a null one is left out of the JSON.
 */
@ApiModel(description = "Request Object for SetParameters API for the Config model")
public class ConfigSetParametersRequest extends CSRModelMessage {
    /**
     * Ranges from the descriptions: TxInterval and TxDuration 0 to 65535 ms, RxDutyCycle 0 to 255,
     * TxPower -128 to 127 dB, TimeToLive 0 to 255. An Integer outside these is not rejected here.
     */
    private Integer txInterval = null;
    private Integer txDuration = null;
    /**
     * Units of 1/255 s: 128 gives about 0.5 s of listening. 0 turns listening off and 255 keeps it
     * on.
     */
    private Integer rxDutyCycle = null;
    private Integer txPower = null;
    /**
     * Sent under the key TimeToLive, while ConfigParameters reports the same setting under TTL.
     */
    private Integer timeToLive = null;

    /**
     * The transmit interval for this device. The TxInterval field is a 16-bit unsigned integer in milliseconds that determines the interval between transmitting messages.
     *
     * @return txInterval
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("TxInterval")
    @ApiModelProperty(required = true, value = "The transmit interval for this device. The TxInterval field is a 16-bit unsigned integer in milliseconds that determines the interval between transmitting messages.")
    public Integer getTxInterval() {
        return txInterval;
    }

    public void setTxInterval(Integer txInterval) {
        this.txInterval = txInterval;
    }

    /**
     * How long a single transmission should occur for. The TxDuration, or transmit duration field is a 16-bit unsigned integer in milliseconds that determines the duration of transmission for a single message.
     *
     * @return txDuration
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("TxDuration")
    @ApiModelProperty(required = true, value = "How long a single transmission should occur for. The TxDuration, or transmit duration field is a 16-bit unsigned integer in milliseconds that determines the duration of transmission for a single message.")
    public Integer getTxDuration() {
        return txDuration;
    }

    public void setTxDuration(Integer txDuration) {
        this.txDuration = txDuration;
    }

    /**
     * How much time this device listens for messages. The RxDutyCycle, or receiver duty cycle field is an 8-bit unsigned integer in 1/255ths of a second that determines how often the device listens for CSRmesh messages. Note: The value 0x00 implies that the device does not listen for messages. The value 0xFF implies that the device continuously listens for messages.
     *
     * @return rxDutyCycle
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("RxDutyCycle")
    @ApiModelProperty(required = true, value = "How much time this device listens for messages. The RxDutyCycle, or receiver duty cycle field is an 8-bit unsigned integer in 1/255ths of a second that determines how often the device listens for CSRmesh messages. Note: The value 0x00 implies that the device does not listen for messages. The value 0xFF implies that the device continuously listens for messages.")
    public Integer getRxDutyCycle() {
        return rxDutyCycle;
    }

    public void setRxDutyCycle(Integer rxDutyCycle) {
        this.rxDutyCycle = rxDutyCycle;
    }

    /**
     * How loud the device transmits messages. The TxPower, or transmit power field is an 8-bit signed integer in decibels that determines the radio transmit power for a device.
     *
     * @return txPower
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("TxPower")
    @ApiModelProperty(required = true, value = "How loud the device transmits messages. The TxPower, or transmit power field is an 8-bit signed integer in decibels that determines the radio transmit power for a device.")
    public Integer getTxPower() {
        return txPower;
    }

    public void setTxPower(Integer txPower) {
        this.txPower = txPower;
    }

    /**
     * The initial default time to live for messages. The TimeToLive field is an 8-bit unsigned integer that determines the default value for the TTL packet field in an MTL packet.
     *
     * @return timeToLive
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("TimeToLive")
    @ApiModelProperty(required = true, value = "The initial default time to live for messages. The TimeToLive field is an 8-bit unsigned integer that determines the default value for the TTL packet field in an MTL packet.")
    public Integer getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Integer timeToLive) {
        this.timeToLive = timeToLive;
    }


    @Override
    public String toString() {
        return "class ConfigSetParametersRequest {\n" +
                "  TxInterval: " + txInterval + "\n" +
                "  TxDuration: " + txDuration + "\n" +
                "  RxDutyCycle: " + rxDutyCycle + "\n" +
                "  TxPower: " + txPower + "\n" +
                "  TimeToLive: " + timeToLive + "\n" +
                "}\n";
    }
}
