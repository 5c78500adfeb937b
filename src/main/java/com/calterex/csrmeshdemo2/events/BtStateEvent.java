package com.calterex.csrmeshdemo2.events;

import android.os.Bundle;

/**
 * Posted on App.bus when the Bluetooth adapter changes state. {@code what} is the adapter state
 * (BluetoothAdapter.STATE_OFF, STATE_TURNING_ON, STATE_ON, STATE_TURNING_OFF); {@code data} holds
 * the same value under "STATE" and the previous state under "PREVIOUS_STATE".
 */
public class BtStateEvent {

    public final int what;

    public final Bundle data;

    public BtStateEvent(int what, Bundle data) {
        this.what = what;
        this.data = data != null ? data : new Bundle();
    }

    @Override
    public String toString() {
        return "BtStateEvent{what=" + what + ", data=" + data + "}";
    }
}
