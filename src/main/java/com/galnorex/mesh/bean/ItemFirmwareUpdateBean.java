/*
 * Per-device row for a firmware update list: signal strength, name and BluetoothDevice, default
 * placeholder texts for the versions, separate need-update flags for the Bluetooth, gateway and
 * MCU parts, download URLs, target versions and checkbox state.
 */
package com.galnorex.mesh.bean;

import android.bluetooth.BluetoothDevice;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.io.Serializable;

/**
 * @Description: rvFirmwareUpdateList数据bean
 */
public class ItemFirmwareUpdateBean implements Serializable {
    //信号值
    public int signoreStrength;
    public String name;
    //bluetoothdevice mesh版本
    public String version = "Firmware";
    //mcu版本
    public String mcuVersion = "MCU";
    public String update = "UPDATE";
    public BluetoothDevice device;
    //是否需要升级
    public boolean isBluetoothNeedToUpdate = false;
    public boolean isGatewayNeedToUpdate = false;
    public boolean isMcuNeedToUpdate = false;

    public String bleDownloadUrl = "";
    public String mcuDownloadUrl = "";
    public int mcuServiceVersion = 0;
    public byte[] imgBody;

    //显示选择按钮
    public boolean isShowCheckBox = false;
    public int mcuTargetVersion = 0;
    public int bleTargetVersion = 0;
    public boolean isChecked = false;
    public DeviceEntity deviceEntity;

    /**
     * Sets the signal, name, version, update text and device; mcuVersion keeps its default text,
     * and every other field keeps its declared default.
     */
    public ItemFirmwareUpdateBean(int signoreStrength, String name, String version, String update, BluetoothDevice device) {
        this.signoreStrength = signoreStrength;
        this.name = name;
        this.version = version;
        this.update = update;
        this.device = device;
    }

    /**
     * Leaves every field at its declared default.
     */
    public ItemFirmwareUpdateBean() {
        byte[] bytes = new String("jsdkfjaf").getBytes();
    }
}
