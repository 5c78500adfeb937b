/*
 * Pairs an integer code with its text. Unlike the message models, it uses the snake_case keys
 * error_code and error_message and has no CSRModelMessage base.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * One error of a failed association: an error code with its message. A list of these is the
 * error_codes field of NewDeviceBroadCastStatusResponse.
 */
@ApiModel(description = "Error code with corresponding error message")
public class ErrorInfo {

    /**
     * Both fields are boxed and start null, so a missing code stays null instead of reading as 0.
     * Null fields are left out when the object is written.
     */
    private Integer errorCode = null;
    private String errorMessage = null;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("error_code")
    @ApiModelProperty(required = false, value = "Error code")
    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("error_message")
    @ApiModelProperty(required = false, value = "Error message")
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }


    /**
     * Labels each value with its JSON key name rather than the field name.
     */
    @Override
    public String toString() {
        return "class ErrorInfo {\n" +
               "  error_code: " + errorCode + "\n" +
               "  error_message: " + errorMessage + "\n" +
               "}\n";
    }
}
