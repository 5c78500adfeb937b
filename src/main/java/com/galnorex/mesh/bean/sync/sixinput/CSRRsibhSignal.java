/*
 * Serializable pairing of a signal number with a name that starts empty, not null.
 */
package com.galnorex.mesh.bean.sync.sixinput;

import java.io.Serializable;

public class CSRRsibhSignal implements Serializable {

    public String name = "";
    public int signal;

}
