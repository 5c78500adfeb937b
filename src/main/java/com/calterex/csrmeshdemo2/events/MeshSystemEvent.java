package com.calterex.csrmeshdemo2.events;

import android.os.Bundle;

/**
 * Posted on App.bus when the state of the mesh channel changes (channel ready or not, a bridge
 * scanned, connected or lost, REST authenticated, a gateway discovered on the LAN, the service
 * shut down) and when a screen tells the others that the data they show has changed (place,
 * area, device, gateway pop-ups closed).
 * <p>
 * Keys: DEVICE_SCANNED, BRIDGE_CONNECTED and BRIDGE_DISCONNECTED carry "Device" (the bridge's
 * BluetoothDevice) and "RSSI" (int, scans only); GATEWAY_DISCOVERED carries "GWNAME", "GWHOST",
 * "GWPORT", "GWUUID", "GWBPATH" and "GWURISCHEME" (Strings).
 */
public class MeshSystemEvent {

    public enum SystemEvent {
        CHANNEL_READY,
        CHANNEL_NOT_READY,
        SERVICE_SHUTDOWN,
        BT_REQUEST,
        DEVICE_SCANNED,
        BRIDGE_CONNECTED,
        BRIDGE_DISCONNECTED,
        REST_AUTHENTICATED,
        GATEWAY_DISCOVERED,
        DEVICE_STATUS_CHANGE,
        PLACE_CHANGED,
        AREA_CHANGED,
        DEVICE_CHANGED,
        GATEWAY_SETUP_POPUP_CLOSED,
        GATEWAY_GUEST_CONTROLLER_SETUP_POPUP_CLOSED,
        GATEWAY_FILE_POPUP_CLOSED,
        GATEWAY_FILE_NOT_FOUND_POPUP_CLOSED,
        GATEWAY_FILE_INFO_POPUP_CLOSED,
        GATEWAY_FILE_DELETED_POPUP_CLOSED,
        GATEWAY_FILE_CREATED_POPUP_CLOSED
    }

    public final SystemEvent what;

    /** Extras of the event; never null (an event without extras carries an empty Bundle). */
    public final Bundle data;

    public MeshSystemEvent(SystemEvent what) {
        this(what, new Bundle());
    }

    public MeshSystemEvent(SystemEvent what, Bundle data) {
        this.what = what;
        this.data = data != null ? data : new Bundle();
    }

    @Override
    public String toString() {
        return "MeshSystemEvent{what=" + what + ", data=" + data + "}";
    }
}
