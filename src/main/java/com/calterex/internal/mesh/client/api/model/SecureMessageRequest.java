/*
 * Request body pairing a sequence number with a string body, serialized as SequenceNumber and
 * Body; unlike the other models in this package, it extends no base class and its getters carry no
 * NON_NULL rule.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
* Request Object for SetLevel API for the Light model
**/
@ApiModel(description = "Request Object for SetLevel API for the Light model")
public class SecureMessageRequest {
    /**
     * Starts at 0 rather than null, so a new request sends SequenceNumber 0 until a caller sets
     * it.
     */
    private Integer sequenceNumber = 0;
    private String body;

    /**
    * Sequence Number
    **/
    @JsonProperty("SequenceNumber")@ApiModelProperty(required = true,value = "Sequence Number")
    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
    * Body
    **/
    @JsonProperty("Body")@ApiModelProperty(required = true,value = "Body")
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }


    @Override
    public String toString()  {
      StringBuilder sb = new StringBuilder();
      sb.append("class SecureMessageRequest {\n");
      
      // These labels use the field names sequenceNumber and body, not the JSON keys SequenceNumber
      // and Body.
      sb.append("  sequenceNumber: ").append(sequenceNumber).append("\n");
      sb.append("  body: ").append(body).append("\n");
      sb.append("}\n");
      return sb.toString();
    }
}
