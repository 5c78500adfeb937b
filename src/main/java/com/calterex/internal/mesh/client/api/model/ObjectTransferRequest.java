/*
 * Builds the request that starts a firmware transfer to mesh devices: target ids, image type, a
 * company code, a timeout, the name of an already uploaded file, and major and minor version.
 * Snake-case keys are fixed on each getter. Any property left null is dropped from the JSON, so an
 * unset file_type is simply absent from the request. The required flags affect only the Swagger
 * model and are not checked when the object is built or serialized.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Request Object for updating firmware of devices in mesh network.")
public class ObjectTransferRequest extends CSRModelMessage {

    /**
     * Starts as an empty mutable list, so ids can be added through getDevices. An empty list is
     * still sent as [] because NON_NULL drops only null, so an unfilled request names no devices
     * rather than omitting the key. Duplicate ids are kept as given.
     */
    private List<Integer> devices = new ArrayList<Integer>();
    private FileTypeEnum fileType = null;
    private Integer companyCode = null;
    /**
     * Sent exactly as set, with no conversion here, and null omits the key.
     */
    private Integer timeout = null;
    private String fileName = null;
    /**
     * Major and minor are independent numbers, so version 2.10 is major 2 and minor 10. It ranks
     * above 2.9 only when the parts are compared as numbers, not as text.
     */
    private Integer majorVersion = null;
    private Integer minorVersion = null;

    /**
     * Under Jackson's default enum mapping, the lower-case names such as full_image are sent as
     * written.
     */
    public enum FileTypeEnum {
        partial_image, full_image, others
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("devices")
    @ApiModelProperty(required = true, value = "List of device-ids. Device-id can either be device-id or group-id or '0' for all devices.")
    public List<Integer> getDevices() {
        return devices;
    }

    public void setDevices(List<Integer> devices) {
        this.devices = devices;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("file_type")
    @ApiModelProperty(required = false, value = "String representing the type of firmware image.Possible values are partial_image, full_image and others. Default value is full_image")
    public FileTypeEnum getFileType() {
        return fileType;
    }

    public void setFileType(FileTypeEnum fileType) {
        this.fileType = fileType;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("company_code")
    @ApiModelProperty(required = true, value = "Bluetooth Company Code to be used for LOT_Annouce by the mesh.")
    public Integer getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(Integer companyCode) {
        this.companyCode = companyCode;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timeout")
    @ApiModelProperty(required = true, value = "Timeout in seconds.")
    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("file_name")
    @ApiModelProperty(required = true, value = "Firmware file name, which has been previously uploaded using generic file upload API.")
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("major_version")
    @ApiModelProperty(required = true, value = "Firmware major version.")
    public Integer getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(Integer majorVersion) {
        this.majorVersion = majorVersion;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("minor_version")
    @ApiModelProperty(required = true, value = "Firmware minor version.")
    public Integer getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(Integer minorVersion) {
        this.minorVersion = minorVersion;
    }


    /**
     * Lines use the JSON key names, and the devices list prints in Java's [a, b] form.
     */
    @Override
    public String toString() {
        return "class ObjectTransferRequest {\n" +
               "  devices: " + devices + "\n" +
               "  file_type: " + fileType + "\n" +
               "  company_code: " + companyCode + "\n" +
               "  timeout: " + timeout + "\n" +
               "  file_name: " + fileName + "\n" +
               "  major_version: " + majorVersion + "\n" +
               "  minor_version: " + minorVersion + "\n" +
               "}\n";
    }
}
