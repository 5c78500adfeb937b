/*
 * Reports how far a new device's association has got: a flow state, a list of error details and a
 * timestamp for that state, each omitted from JSON when null. The error list is meant to be read
 * when the state is failed, but nothing here ties the two together. A caller should therefore
 * check the state first and treat the list as possibly empty in any state.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object new device broadcast")
public class NewDeviceBroadCastStatusResponse extends CSRModelMessage {

    private AssocFlowStateEnum assocFlowState = null;
    /**
     * Starts empty rather than null, so a reply without error_codes leaves an empty list.
     * getErrorCodes can then be iterated without a null check, unless setErrorCodes was given
     * null.
     */
    private List<ErrorInfo> errorCodes = new ArrayList<ErrorInfo>();
    /**
     * An Integer holds at most 2147483647, and null means the key was absent from the reply.
     */
    private Integer timestamp = null;

    /**
     * Constants are lower-case with underscores, so under Jackson's default name-based mapping
     * they match JSON values such as in_progress directly. Renaming one changes the text accepted
     * and produced.
     */
    public enum AssocFlowStateEnum {
        not_started,initiated,in_progress,complete,failed
    }

    /**
     * MASP Association flow state.
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("assoc_flow_state")
    @ApiModelProperty(required = false, value = "MASP Association flow state.")
    public AssocFlowStateEnum getAssocFlowState() {
        return assocFlowState;
    }

    public void setAssocFlowState(AssocFlowStateEnum assocFlowState) {
        this.assocFlowState = assocFlowState;
    }

    /**
     * If association state is failed, additional information in the form of errors (error codes with corresponding error messages) is provided.
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("error_codes")
    @ApiModelProperty(required = false, value = "If association state is failed, additional information in the form of errors (error codes with corresponding error messages) is provided.")
    public List<ErrorInfo> getErrorCodes() {
        return errorCodes;
    }

    public void setErrorCodes(List<ErrorInfo> errorCodes) {
        this.errorCodes = errorCodes;
    }

    /**
     * UTC timestamp of occurrence of state
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timestamp")
    @ApiModelProperty(required = false, value = "UTC timestamp of occurrence of state")
    public Integer getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }


    @Override
    public String toString() {
        return "class NewDeviceBroadCastStatusResponse {\n" +
               "  assoc_flow_state: " + assocFlowState + "\n" +
               "  error_codes: " + errorCodes + "\n" +
               "  timestamp: " + timestamp + "\n" +
               "}\n";
    }
}
