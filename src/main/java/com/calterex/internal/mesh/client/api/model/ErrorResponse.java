package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Error body of a cloud answer. ApiInvoker makes sure that every error body it passes on carries
 * the HTTP status code, so getStatusCode is set on any ErrorResponse read from an answer.
 */
@ApiModel(description = "Error Object returned by the CSRmesh cloud API")
public class ErrorResponse {

    private Integer statusCode = null;
    private String message = null;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("status_code")
    @ApiModelProperty(required = true, value = "HTTP status code of the failed request")
    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("message")
    @ApiModelProperty(required = false, value = "Reason of the failure")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    @Override
    public String toString() {
        return "class ErrorResponse {\n" +
               "  status_code: " + statusCode + "\n" +
               "  message: " + message + "\n" +
               "}\n";
    }
}
