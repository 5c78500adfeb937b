package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * RspSize and RandomData are marked required only in the Swagger description. The setters accept
 * null and NON_NULL then drops the key, so a request built without them still serializes, just
 * without those fields.
 */
@ApiModel(description = "Request Object for Message API for the Watchdog model")
public class WatchdogMessageRequest extends CSRModelMessage {

    /* Size of any expected response */
    private Integer rspSize = null;
    /* Random data from a device: Because the RandomData field is encrypted, a passive eavesdropper will not be able to determine the contents of this message, compared with any other message. However, it is still good practice to use random contents in this field. Note: All messages are encrypted and the sequence number is unique even if the RandomData field is a constant value, so the transmitted data are different in each message. However, knowledge of this constant value will enable a possible known plain text attack, so the use of a constant value for the RandomData field is not recommended. */
    private List<Integer> randomData = new ArrayList<Integer>();
    /**
    * Size of any expected response
    * @return RspSize 
    **/
    @JsonInclude(value=Include.NON_NULL)
    @JsonProperty("RspSize")
    @ApiModelProperty(required = true, value = "Size of any expected response")
    public Integer getRspSize() {
        return rspSize;
    }
    /**
     * A null here is omitted from the JSON rather than sent as 0.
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
    @ApiModelProperty(required = true, value = "Random data from a device: Because the RandomData field is encrypted, a passive eavesdropper will not be able to determine the contents of this message, compared with any other message. However, it is still good practice to use random contents in this field. Note: All messages are encrypted and the sequence number is unique even if the RandomData field is a constant value, so the transmitted data are different in each message. However, knowledge of this constant value will enable a possible known plain text attack, so the use of a constant value for the RandomData field is not recommended.")
    public List<Integer> getRandomData() {
        // Returns the held list, not a copy.
        return randomData;
    }
    /**
     * Null removes RandomData from the JSON; an empty list is still sent as []. Values are not
     * range-checked here.
     */
    public void setRandomData(List<Integer> randomData) {
        this.randomData = randomData;
    }


    /**
     * Labels follow the JSON key names.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class WatchdogMessageRequest {\n");
        
        sb.append("  RspSize: ").append(rspSize).append("\n");
        sb.append("  RandomData: ").append(randomData).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
