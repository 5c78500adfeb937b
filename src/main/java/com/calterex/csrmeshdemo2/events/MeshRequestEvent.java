package com.calterex.csrmeshdemo2.events;

import android.os.Bundle;

/**
 * A request from a screen to the mesh library manager, posted on App.bus.
 * <ul>
 * <li>SET_CONTINUOUS_SCANNING: boolean "DatagramOctets" turns continuous scanning for bridges
 * on or off.</li>
 * <li>KILL_TRANSACTION: int "DatagramOctets" is the request id of the transaction to drop.</li>
 * </ul>
 */
public class MeshRequestEvent {

    public enum RequestEvent {
        SET_CONTINUOUS_SCANNING,
        KILL_TRANSACTION
    }

    public final RequestEvent what;

    public final Bundle data;

    public MeshRequestEvent(RequestEvent what, Bundle data) {
        this.what = what;
        this.data = data != null ? data : new Bundle();
    }

    @Override
    public String toString() {
        return "MeshRequestEvent{what=" + what + ", data=" + data + "}";
    }
}
