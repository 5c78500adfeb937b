/*
 * Callbacks to report a chosen Bluetooth bridge device and toggle an empty view.
 */
package com.calterex.csrmeshdemo2.ui.interfaces;

import android.bluetooth.BluetoothDevice;

public interface BridgeInterface {
    void onBridgeSelected(BluetoothDevice bluetoothDevice);

    void showEmptyView(boolean shouldShow);
}
