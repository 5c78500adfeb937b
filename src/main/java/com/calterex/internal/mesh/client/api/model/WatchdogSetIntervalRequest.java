package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Both values are in seconds and marked required only in the Swagger description. Nothing here
 * rejects null, zero or negative values, and a null is simply omitted from the JSON.
 */
@ApiModel(description = "Request Object for SetInterval API for the Watchdog model")
public class WatchdogSetIntervalRequest extends CSRModelMessage {

    /* The watchdog Interval being set in seconds and indicates the maximum interval that watchdog messages should be sent. */
    private Integer interval = null;
    /* The watchdog ActiveAfterTime being set in seconds that indicates the period of time that a device will listen for responses after sending a watchdog message. */
    private Integer activeAfterTime = null;
    /**
    * The watchdog Interval being set in seconds and indicates the maximum interval that watchdog messages should be sent.
    * @return Interval 
    **/
    @JsonInclude(value=Include.NON_NULL)
    @JsonProperty("Interval")
    @ApiModelProperty(required = true, value = "The watchdog Interval being set in seconds and indicates the maximum interval that watchdog messages should be sent.")
    public Integer getInterval() {
        return interval;
    }
    /**
     * Interval is the longest gap between watchdog messages; ActiveAfterTime is how long the
     * device listens after sending one. For example, Interval 60 with ActiveAfterTime 5 means a
     * message at most every 60 seconds, each followed by 5 seconds of listening.
     */
    public void setInterval(Integer interval) {
        this.interval = interval;
    }


    /**
    * The watchdog ActiveAfterTime being set in seconds that indicates the period of time that a device will listen for responses after sending a watchdog message.
    * @return ActiveAfterTime 
    **/
    @JsonInclude(value=Include.NON_NULL)
    @JsonProperty("ActiveAfterTime")
    @ApiModelProperty(required = true, value = "The watchdog ActiveAfterTime being set in seconds that indicates the period of time that a device will listen for responses after sending a watchdog message.")
    public Integer getActiveAfterTime() {
        return activeAfterTime;
    }
    public void setActiveAfterTime(Integer activeAfterTime) {
        this.activeAfterTime = activeAfterTime;
    }


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class WatchdogSetIntervalRequest {\n");
        
        sb.append("  Interval: ").append(interval).append("\n");
        sb.append("  ActiveAfterTime: ").append(activeAfterTime).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
