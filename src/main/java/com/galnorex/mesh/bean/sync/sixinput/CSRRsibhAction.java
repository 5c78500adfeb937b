/*
 * Serializable record of one action; every field is a bare int that defaults to 0 and gets no
 * range check here.
 */
package com.galnorex.mesh.bean.sync.sixinput;

import java.io.Serializable;

public class CSRRsibhAction implements Serializable {
    public int enable;
    public int actionId;
    public int signalChannel;
    public int activeType;
    public int actionPower;
    public int duration;
    public int durationType;

    public int rc_idx;
    public int out_idx;
}
