/*
 * Wraps the reply to a device-identifier request: a status, a URL to poll while the request is
 * pending, and the list of per-device results. Jackson maps the three fields to the keys status,
 * status_url and device_identifier through the getter annotations, and leaves status and
 * status_url out while they are null. The nested StatusEnum belongs to this class alone, so its
 * values cannot be assigned to the status of the other response classes.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of DeviceIdentifier API for model Config")
public class ConfigDeviceIdentifierResponse extends CSRModelMessage {
    private StatusEnum status = null;
    private String statusUrl = null;
    /**
     * Begins empty, not null, so a reply with no devices still serializes as an empty array. The
     * getter hands out this same list, so adding to it changes the response.
     */
    private List<ConfigDeviceIdentifier> deviceIdentifier = new ArrayList<>();

    /**
     * Status of the request - Pending,Completed or TimeOut
     *
     * @return status
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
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
     *
     * @return statusUrl
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("status_url")
    @ApiModelProperty(required = false, value = "Status check URL for pending responses.")
    public String getStatusUrl() {
        return statusUrl;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    /**
     * The actual Config DeviceIdentifier response object
     *
     * @return deviceIdentifier
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("device_identifier")
    @ApiModelProperty(required = false, value = "The actual Config DeviceIdentifier response object")
    public List<ConfigDeviceIdentifier> getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(List<ConfigDeviceIdentifier> deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }


    @Override
    public String toString() {
        return "class ConfigDeviceIdentifierResponse {\n" +
                "  status: " + status + "\n" +
                "  status_url: " + statusUrl + "\n" +
                "  device_identifier: " + deviceIdentifier + "\n" +
                "}\n";
    }

    /**
     * Status of the request - Pending,Completed or TimeOut
     */
    public enum StatusEnum {
        /**
         * Under Jackson's default enum handling the JSON text must match these names exactly, so a
         * status such as "pending" fails to deserialize.
         */
        Pending, Completed, TimeOut
    }
}
