/*
 * Wraps the reply to an actuator value acknowledgement: a request status, a URL to recheck a
 * pending request, and a list of ActuatorValueAck entries, each naming its device. Getters carry
 * Jackson names such as value_ack, and any null property is left out of the JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of ValueAck API for model Actuator
 */
@ApiModel(description = "Response Object of ValueAck API for model Actuator")
public class ActuatorValueAckResponse extends CSRModelMessage {
    /**
     * Pending, Completed, TimeOut
     */
    public enum StatusEnum {
        /**
         * Declared separately here, so values cannot be passed to or from the like-named enums of
         * other responses without converting, for example through name().
         */
        Pending, Completed, TimeOut,
    };
    private StatusEnum status = null;

    private String statusUrl = null;

    /**
     * Initialised empty so a fresh response serializes value_ack as [] rather than dropping it.
     * setValueAck keeps the caller's list by reference, and a null argument makes the property
     * disappear from output.
     */
    private List<ActuatorValueAck> valueAck = new ArrayList<ActuatorValueAck>();

    /**
     * Status of the request - Pending,Completed or TimeOut
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("status")
    @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
    public StatusEnum getStatus() {
        return status;
    }
    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    /**
     * Status check URL for pending responses.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }
    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    /**
     * The actual Actuator ValueAck response object
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("value_ack")
    @ApiModelProperty(required = false, value = "The actual Actuator ValueAck response object")
    public List<ActuatorValueAck> getValueAck() {
        return valueAck;
    }
    public void setValueAck(List<ActuatorValueAck> valueAck) {
        this.valueAck = valueAck;
    }


    /**
     * Labels follow the JSON names, so a logged response can be matched against the wire form. The
     * list prints through each element's own toString.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class ActuatorValueAckResponse {\n");

        sb.append("  status: ").append(status).append("\n");
        sb.append("  status_url: ").append(statusUrl).append("\n");
        sb.append("  value_ack: ").append(valueAck).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
