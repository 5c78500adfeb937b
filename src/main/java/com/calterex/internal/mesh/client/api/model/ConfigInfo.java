package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One answer to a Config Info query: which item was asked for (Info), its value (Information) and
 * the device that sent it.
 */
@ApiModel(description = "The actual Config Info response object")
public class ConfigInfo extends CSRModelMessage {
    /**
     * Null until set, and then dropped from the JSON by NON_NULL.
     */
    private InfoEnum info = null;
    /**
     * Holds the 64-bit Information value as a list of Integers; this class checks neither the list
     * length nor the element ranges.
     */
    private List<Integer> information = new ArrayList<>();
    private Integer deviceId = null;

    /**
     * The type of information. The Info field is an 8-bit unsigned integer that enumerates the information being requested.
     *
     * @return info
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Info")
    @ApiModelProperty(required = false, value = "The type of information. The Info field is an 8-bit unsigned integer that enumerates the information being requested. The following values are defined:0x00 = UUID Low, 0x01 = UUID High, 0x02 = Model Low, 0x03 = Model High.")
    public InfoEnum getInfo() {
        return info;
    }

    public void setInfo(InfoEnum info) {
        this.info = info;
    }

    /**
     * Information requested. The Information field is a 64-bit value that contains information determined by the Info field. If the Info field is 0x00, the Information field contains the least significant 64-bits of the DeviceUUID. If the Info field is 0x01, the Information field contains the most significant 64-bits of the DeviceUUID. If the Info field is 0x02, the Information field contains the least significant 64-bits of the ModelsSupported bit-field. If the Info field is 0x03, the Information field contains the most significant 64-bits of the ModelsSupported bit-field.
     *
     * @return information
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("Information")
    @ApiModelProperty(required = false, value = "Information requested. The Information field is a 64-bit value that contains information determined by the Info field. If the Info field is 0x00, the Information field contains the least significant 64-bits of the DeviceUUID. If the Info field is 0x01, the Information field contains the most significant 64-bits of the DeviceUUID. If the Info field is 0x02, the Information field contains the least significant 64-bits of the ModelsSupported bit-field. If the Info field is 0x03, the Information field contains the most significant 64-bits of the ModelsSupported bit-field.")
    public List<Integer> getInformation() {
        return information;
    }

    public void setInformation(List<Integer> information) {
        this.information = information;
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
        return "class ConfigInfo {\n" +
                "  Info: " + info + "\n" +
                "  Information: " + information + "\n" +
                "  DeviceID: " + deviceId + "\n" +
                "}\n";
    }

    /**
     * The type of information. The Info field is an 8-bit unsigned integer that enumerates the information being requested.
     */
    public enum InfoEnum {
        /**
         * The ordinals 0 to 3 of the first four constants match the 0x00 to 0x03 codes in the Info
         * description; the last three have no code given there. By default Jackson reads and
         * writes these by name.
         */
        UUID_low, UUID_high, Model_low, Model_high, VID_PID_Version, Appearance, LastETag
    }
}
