package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Radio settings reported by one device. Every field is a nullable Integer with no range check
 * here; a null field is left out of the JSON.
 */
@ApiModel(description = "The actual Config Parameters response object")
public class ConfigParameters extends CSRModelMessage {
    /**
     * 16-bit unsigned milliseconds: 0 to 65535, so at most about 65.5 s. TxDuration uses the same
     * range.
     */
    private Integer txInterval = null;
    private Integer txDuration = null;
    /**
     * Units of 1/255 s: 51 means 51/255 = 0.2 s of listening. 0 never listens and 255 always
     * listens.
     */
    private Integer rxDutyCycle = null;
    /**
     * 8-bit signed, so -128 to 127 dB; negative values are valid.
     */
    private Integer txPower = null;
    private Integer ttl = null;
    private Integer deviceId = null;

    /**
     * The transmit interval for this device. The TxInterval field is a 16-bit unsigned integer in milliseconds that determines the interval between transmitting messages.
     *
     * @return txInterval
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("TxInterval")
    @ApiModelProperty(required = false, value = "The transmit interval for this device. The TxInterval field is a 16-bit unsigned integer in milliseconds that determines the interval between transmitting messages.")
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
    @ApiModelProperty(required = false, value = "How long a single transmission should occur for. The TxDuration, or transmit duration field is a 16-bit unsigned integer in milliseconds that determines the duration of transmission for a single message.")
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
    @ApiModelProperty(required = false, value = "How much time this device listens for messages. The RxDutyCycle, or receiver duty cycle field is an 8-bit unsigned integer in 1/255ths of a second that determines how often the device listens for CSRmesh messages. Note: The value 0x00 implies that the device does not listen for messages. The value 0xFF implies that the device continuously listens for messages.")
    public Integer getRxDutyCycle() {
        return rxDutyCycle;
    }

    public void setRxDutyCycle(Integer rxDutyCycle) {
        this.rxDutyCycle = rxDutyCycle;
    }

    /**
     * How loud should this device transmit messages. The TxPower, or transmit power field is an 8-bit signed integer in decibels that determines the radio transmit power for a device.
     *
     * @return txPower
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("TxPower")
    @ApiModelProperty(required = false, value = "How loud should this device transmit messages. The TxPower, or transmit power field is an 8-bit signed integer in decibels that determines the radio transmit power for a device.")
    public Integer getTxPower() {
        return txPower;
    }

    public void setTxPower(Integer txPower) {
        this.txPower = txPower;
    }

    /**
     * The initial default time to live for messages. The TimeToLive field is an 8-bit unsigned integer that determines the default value for the TTL packet field in an MTL packet.
     *
     * @return ttl
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("TTL")
    @ApiModelProperty(required = false, value = "The initial default time to live for messages. The TimeToLive field is an 8-bit unsigned integer that determines the default value for the TTL packet field in an MTL packet.")
    public Integer getttl() {
        return ttl;
    }

    /**
     * Jackson pairs setttl with getttl as one property, so the key is TTL in both directions
     * (range 0 to 255). ConfigSetParametersRequest names this setting TimeToLive instead.
     */
    public void setttl(Integer ttl) {
        this.ttl = ttl;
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


    /**
     * The TTL line is labeled TTL to match the JSON key, not the field name.
     */
    @Override
    public String toString() {
        return "class ConfigParameters {\n" +
                "  TxInterval: " + txInterval + "\n" +
                "  TxDuration: " + txDuration + "\n" +
                "  RxDutyCycle: " + rxDutyCycle + "\n" +
                "  TxPower: " + txPower + "\n" +
                "  TTL: " + ttl + "\n" +
                "  DeviceID: " + deviceId + "\n" +
                "}\n";
    }
}
