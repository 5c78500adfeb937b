package com.galnorex.mesh.utils.project;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * Asks the user to switch Bluetooth on when a mesh step needs it.
 */
public class BlueTYUtils {

    public static final int REQUEST_ENABLE_BT = 0x1B;

    private final Activity activity;

    public BlueTYUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the system "turn on Bluetooth" request when Bluetooth is off; does nothing when it is
     * already on or the phone has none. Returns whether Bluetooth was already on.
     */
    public boolean enableBt() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        if (adapter.isEnabled()) {
            return true;
        }
        if (activity != null && !activity.isFinishing()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
        return false;
    }
}
