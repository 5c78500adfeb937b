package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "The actual Watchdog Message response object")
public class WatchdogMessage extends CSRModelMessage {

    /* Size of any expected response */
    private Integer rspSize = null;
    /* Random data from a device: Because the RandomData field is encrypted, a passive eavesdropper will not be able to determine the contents of this message, compared with any other message. However, it is still good practice to use random contents in this field. Note: All messages are encrypted and the sequence number is unique even if the RandomData field is a constant value, so the transmitted data are different in each message. However, knowledge of this constant value will enable a possible known plain text attack, so the use of a constant value for the RandomData field is not recommended. */
    private List<Integer> randomData = new ArrayList<Integer>();
    /* Id of the responding device */
    private Integer deviceId = null;
    /**
    * Size of any expected response
    * @return RspSize 
    **/
    @JsonInclude(value=Include.NON_NULL)
    @JsonProperty("RspSize")
    @ApiModelProperty(required = false, value = "Size of any expected response")
    public Integer getRspSize() {
        return rspSize;
    }
    /**
     * RspSize is a boxed Integer, so an unset value stays null and is omitted from the JSON rather
     * than sent as 0.
     */
    public void setRspSize(Integer rspSize) {
        this.rspSize = rspSize;
    }


    /**
    * Random data from a device: Because the RandomData field is encrypted, a passive eavesdropper will not be able to determine the contents of this message, compared with any other message. However, it is still good practice to use random contents in this field. Note: All messages are encrypted and the sequence number is unique even if the RandomData field is a constant value, so the transmitted data are different in each message. However, knowledge of this constant value will enable a possible known plain text attack, so the use of a constant value for the RandomData field is not recommended.
    * @return RandomData 
    **/
    @JsonInclude(value=Include.NON_NULL)
    @JsonProperty("RandomData")
    @ApiModelProperty(required = false, value = "Random data from a device: Because the RandomData field is encrypted, a passive eavesdropper will not be able to determine the contents of this message, compared with any other message. However, it is still good practice to use random contents in this field. Note: All messages are encrypted and the sequence number is unique even if the RandomData field is a constant value, so the transmitted data are different in each message. However, knowledge of this constant value will enable a possible known plain text attack, so the use of a constant value for the RandomData field is not recommended.")
    public List<Integer> getRandomData() {
        // Returns the held list itself; changes made through it show up in this object.
        return randomData;
    }
    /**
     * A null list is left out of the JSON, while the default empty list is written as []. Nothing
     * here checks the length or range of the values.
     */
    public void setRandomData(List<Integer> randomData) {
        this.randomData = randomData;
    }


    /**
    * Id of the responding device
    * @return DeviceID 
    **/
    @JsonInclude(value=Include.NON_NULL)
    @JsonProperty("DeviceID")
    @ApiModelProperty(required = false, value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }


    /**
     * Labels match the JSON keys; unset fields print as null.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class WatchdogMessage {\n");
        
        sb.append("  RspSize: ").append(rspSize).append("\n");
        sb.append("  RandomData: ").append(randomData).append("\n");
        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
