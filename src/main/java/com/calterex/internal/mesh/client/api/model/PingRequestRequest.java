/*
 * Request body carrying a list of integers as ArbitraryData and a response packet time to live as
 * RspTTL, built by a caller and serialized by Jackson under those exact key names.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
* Request Object for Request API for the Ping model
**/
@ApiModel(description = "Request Object for Request API for the Ping model")
public class PingRequestRequest extends CSRModelMessage {
    /**
     * Defaults to an empty list, so an untouched request still sends ArbitraryData as an empty
     * array; setting it to null omits the key, because the Swagger required flag only documents
     * the field and does not enforce it.
     */
    private List<Integer> arbitraryData = new ArrayList<Integer>();
    private Integer rspTtl = null;

    /**
    * Arbitrary data
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("ArbitraryData")@ApiModelProperty(required = true,value = "Arbitrary data")
    public List<Integer> getArbitraryData() {
        return arbitraryData;
    }

    public void setArbitraryData(List<Integer> arbitraryData) {
        this.arbitraryData = arbitraryData;
    }

    /**
    * Response packet time to live
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("RspTTL")@ApiModelProperty(required = true,value = "Response packet time to live")
    public Integer getRspTTl() {
        return rspTtl;
    }

    public void setRspTTl(Integer rspTtl) {
        this.rspTtl = rspTtl;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class PingRequestRequest {\n");
        
        sb.append("  ArbitraryData: ").append(arbitraryData).append("\n");
        sb.append("  RspTTL: ").append(rspTtl).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
