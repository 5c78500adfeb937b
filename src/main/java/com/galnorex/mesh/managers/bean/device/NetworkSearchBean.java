/*
 * Carries one scan result: signal strength, an added flag, a uuid and its hash, a timestamp, a MAC
 * string and an appearance device.
 */
package com.galnorex.mesh.managers.bean.device;

import com.calterex.csrmeshdemo2.data.model.devices.AppearanceDevice;

/**
 * 类描述：搜索设备结果返回结果
 */
public class NetworkSearchBean {
    private int rssi = 0;
    private boolean add = false;
    private int uuidHash = 0;
    private long timeStamp = 0;
    private String uuid = "";
    private String mac = "";
    private AppearanceDevice appearanceDevice;
}
