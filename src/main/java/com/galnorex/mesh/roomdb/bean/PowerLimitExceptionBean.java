/*
 * A serializable record of a channel, value, error code and time text.
 */
package com.galnorex.mesh.roomdb.bean;

import java.io.Serializable;

public class PowerLimitExceptionBean implements Serializable {
    public int channel;
    public int pValue;
    public int errorCode;
    public String time;
}
