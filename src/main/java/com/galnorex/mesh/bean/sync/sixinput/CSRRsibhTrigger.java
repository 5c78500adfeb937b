/*
 * Serializable record of one trigger; every field is a bare int defaulting to 0 with no range
 * check here.
 */
package com.galnorex.mesh.bean.sync.sixinput;

import java.io.Serializable;

public class CSRRsibhTrigger implements Serializable {
    public int enable;
    public int triggerId;

    public int rc_idx;
    public int cor_idx;
    public int triggerPower;
    public int duration;
    public int durationType;
    public int activeType;
    public int signalChannel;
}
