/*
 * Request body for sending a message with an extended opcode: an opcode number plus its payload
 * held as a Base64 string. Jackson writes both under lower-case keys and omits either while it is
 * null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for Issuing Extended Opcode API ")
public class IssueExtendedOpcodeMessageRequest extends CSRModelMessage {
   
  /**
   * Kept as text, not bytes, so the caller must Base64-encode the payload before calling
   * setPayload; nothing here encodes or checks it, and toString prints the encoded text.
   */
  private String payload = null;
  private Integer opcode = null;

  /**
   * Base 64 encoded Payload for Opcode .
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("payload")
  @ApiModelProperty(required = true, value = "Base 64 encoded Payload for Opcode .")
  public String getPayload() {
    return payload;
  }
  public void setPayload(String payload) {
    this.payload = payload;
  }

  /**
   * Opcode
   **/
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonProperty("opcode")
  @ApiModelProperty(required = true, value = "Opcode")
  public Integer getOpcode() {
    return opcode;
  }
  public void setOpcode(Integer opcode) {
    this.opcode = opcode;
  }


@Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class IssueExtendedOpcodeMessageRequest {\n");

        sb.append("  payload: ").append(payload).append("\n");
        sb.append("  opcode: ").append(opcode).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
	
}
