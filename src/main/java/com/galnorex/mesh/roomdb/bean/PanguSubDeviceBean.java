/*
 * A serializable record of one sub-device id and an auth flag that starts false.
 */
package com.galnorex.mesh.roomdb.bean;

import java.io.Serializable;

public class PanguSubDeviceBean implements Serializable{

    public int devId ;
    public boolean isAuth = false;

    public PanguSubDeviceBean() {
    }

    public PanguSubDeviceBean(int devId) {
        this.devId = devId;
    }
}
