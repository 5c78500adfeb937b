/*
 * Holds a device list and a current send index; run does nothing.
 */
package com.galnorex.mesh.utils;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.List;

public class RetryUtils {
    public int currentSendIndex;
    public List<DeviceEntity> datas;

    public void run() {

    }
}
