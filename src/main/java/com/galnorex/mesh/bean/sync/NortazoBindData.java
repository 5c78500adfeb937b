/*
 * Serializable record of a bound ID, its bind type and rc_index, all ints defaulting to 0.
 */
package com.galnorex.mesh.bean.sync;

import java.io.Serializable;

public class NortazoBindData implements Serializable {
    public int bindID;//绑定的组或者设备或者场景 ID
    public int bindType;
    public int rc_index;
}
