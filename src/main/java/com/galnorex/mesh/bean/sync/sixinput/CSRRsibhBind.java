/*
 * Serializable record of one bind entry; all fields are ints defaulting to 0 and none are
 * validated.
 */
package com.galnorex.mesh.bean.sync.sixinput;

import java.io.Serializable;

public class CSRRsibhBind implements Serializable {
    public int enable;
    public int bindId;
    public int rc_idx;
    public int bindType;
    public int signal;
    public int hasTime;
    public int hour;
    public int min;
    public int state;
}
