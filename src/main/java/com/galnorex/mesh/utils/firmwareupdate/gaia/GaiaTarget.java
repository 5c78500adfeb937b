package com.galnorex.mesh.utils.firmwareupdate.gaia;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

/**
 * What GaiaUpdateManager.start upgrades: the device, the path of the firmware file, and the
 * activity that binds the upgrade service. All three are needed (see GaiaUpdateManager.start).
 */
public class GaiaTarget {
    private Activity activity;
    private String path;
    private BluetoothDevice bluetoothDevice;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
