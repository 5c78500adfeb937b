package com.calterex.csrmeshdemo2.events;

import android.os.Bundle;

/**
 * Posted on App.bus for every answer that comes back from the mesh: data sent to or received
 * from a device, model states, association progress, configuration answers, time-outs and the
 * answers of the gateway/cloud bearer. {@code what} tells which; {@code data} holds the values.
 * <p>
 * Keys used in {@code data}: "DeviceIdSrc" (int, the answering device), "MESHREQUESTID" (int,
 * the id the sending call returned), "DatagramOctets" (byte[], the data a device sent),
 * "Power"/"Level"/"Red"/"Green"/"Blue"/"ColorTemperature"/"Supports" (ints of a light state),
 * "POWERSTATE" (int, PowerState ordinal), "GroupID"/"ModelNo"/"GroupIndex"/"Instance" (ints),
 * "Info" (int, DeviceInfo ordinal) and "Information" (long), "UUID" (ParcelUuid), "UUIDHASH31"
 * (int), "RSSI"/"TTL" (ints), "APPEARANCE" (byte[3]), "SHORTNAME" (String), "EXTRA_RESET_KEY"
 * (byte[], the device key), "_ Association progress" (int percent), "_CANCELLABLE" (boolean),
 * "_EXPECTEDMESSAGE" (int, the ResponseEvent ordinal a timed-out request waited for),
 * "DESTDEVICEID" (int), "ERRORCODE" (int).
 */
public class MeshResponseEvent {

    public enum ResponseEvent {
        DATA_SENT,
        DATA_RECEIVE_BLOCK,
        DATA_RECEIVE_STREAM,
        DATA_RECEIVE_STREAM_END,
        POWER_STATE,
        LIGHT_STATE,
        GROUP_MODEL_GROUPID,
        CONFIG_INFO,
        DEVICE_INFO,
        MESSAGE_MESSAGE_PARAMETERS,
        ACTION_SENT,
        DEVICE_UUID,
        DEVICE_APPEARANCE,
        ASSOCIATION_PROGRESS,
        DEVICE_ASSOCIATED,
        LOCAL_ASSOCIATION_PROGRESS,
        LOCAL_DEVICE_ASSOCIATED,
        LOCAL_DEVICE_FAILED,
        TIMEOUT,
        ERROR,
        TENANT_CREATED,
        TENANT_UPDATED,
        TENANT_RESULTS,
        SITE_CREATED,
        SITE_UPDATED,
        SITE_RESULTS,
        GATEWAY_FILE,
        GATEWAY_FILE_INFO,
        GATEWAY_FILE_CREATED,
        GATEWAY_FILE_DELETED
    }

    public final ResponseEvent what;

    /** Values of the answer; never null (an answer without values carries an empty Bundle). */
    public final Bundle data;

    public MeshResponseEvent(ResponseEvent what) {
        this(what, new Bundle());
    }

    public MeshResponseEvent(ResponseEvent what, Bundle data) {
        this.what = what;
        this.data = data != null ? data : new Bundle();
    }

    @Override
    public String toString() {
        return "MeshResponseEvent{what=" + what + ", data=" + data + "}";
    }
}
