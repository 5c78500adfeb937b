/*
 * A serializable record naming a bind target, its address and the page it appears on.
 */
package com.galnorex.mesh.roomdb.bean;

import java.io.Serializable;

public class MultiviewBindType implements Serializable {
    public int rc_index;//新建的，需要跟domain比较，以及rc的id；
    public int bindModelChannelStr = 0;
    public int bindModelIconRes = 0;
    public String bindModelName = "";
    public int dst_address;
    public String pageNum;
    public String pageName;
}
