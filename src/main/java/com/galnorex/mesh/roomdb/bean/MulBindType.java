/*
 * A serializable, mutable record of one bind setting: target address, time, indexes and timer and
 * bind flags. Defaults come from field initializers.
 */
package com.galnorex.mesh.roomdb.bean;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;

import java.io.Serializable;

public class MulBindType implements Serializable {
    public int currentPage;
    public int rc_index;//新建的，需要跟domain比较，以及rc的id；

    public int rc_index_bit;
    public int hour;
    public int minute;
    public int dst_address;
    public int daylightSensorLevel = 128;
    public int bindHole = 0;
    public boolean isAlreadyAddTimer = false;
    public int addTimerOnOff = 1;
    public int addTimerEnable = 0;
    public  int popSelectPosition = 0;
    public boolean isAlreadyBind = false;

    /**
     * These constants are not referenced in this class, and nothing restricts rc_index to them.
     */
    public static final int RC_INDEX_UNBIND = 0;
    public static final int RC_INDEX_DEVICE = 1;
    public static final int RC_INDEX_GROUP = 2;
    public static final int RC_INDEX_SCENE = 3;
    public static final int RC_INDEX_ROOM = 4;

    public boolean isToggleMode = false;
    /**
     * Resolved from App.get() each time the object is constructed, so App must be ready. Java
     * deserialization skips this initializer and takes the stored value instead.
     */
    public String pageName = App.get().getString(R.string.page_name_tv);

}
