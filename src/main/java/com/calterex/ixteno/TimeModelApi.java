/*
 * Sends time requests to mesh devices over whichever bearer MeshService reports as active.
 * Bluetooth calls go straight to MeshCommands. Cloud calls go through one shared cloud client,
 * using the tenant, site and mesh ids and the application code read from MeshService, and report
 * back later. Cloud results reach the app as Android Messages with code 232, posted on
 * MeshService's app handler. getState and setState return a sequence number on either bearer,
 * while broadcastTime works only over Bluetooth.
 */
package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.TimeSetStateRequest;
import com.calterex.internal.mesh.client.api.model.TimeState;
import com.calterex.internal.mesh.client.api.model.TimeStateResponse;
import com.calterex.internal.mesh.client.api.model.TimeStateResponseCallback;
import com.calterex.internal.mesh_le.MeshCommands;

/**
 * Class that performs Time control on node(s).
 */
public class TimeModelApi {

    /**
     * Model number identifying this model in the mesh.
     */
    public final static int MODEL_NUMBER = MeshCommands.commandLength;
    /**
     * Single cloud client created when the class loads and shared by getState and setState.
     */
    private final static com.calterex.internal.mesh.client.api.TimeModelApi timeCloudApi = new com.calterex.internal.mesh.client.api.TimeModelApi();

    /**
     * The request to read the state of a device from the device/mesh.
     *
     * @param deviceId Destination device id
     * @return the sequence number
     */
    public static int getState(final int deviceId) {
        // The device id is validated before the bearer is consulted, so a bad id fails the same
        // way on Bluetooth and cloud.
        ApiHelper.checkDeviceId(deviceId);

        // The bearer is read on every call, so a bearer change in MeshService takes effect on the
        // next request. Any value other than BLUETOOTH or CLOUD ends in the default branch.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                return MeshCommands.sendQuery(deviceId);

            case CLOUD:
                // Cloud settings are checked before the tenant, site and mesh ids are read for the
                // request.
                MeshService.getInstance().checkCloudSettings();
                try {
                    // The device id is sent as a decimal string, so 12 becomes "12". The return
                    // ends this case and the catch below always throws, so control never falls
                    // through into default.
                    return timeCloudApi.getState(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            0x1, 0x1,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int seq, int reqId, ErrorResponse error) {
                                    // Only a failed send posts anything here; a successful send
                                    // stays silent and the app waits for the ack callback.
                                    if (error != null) {
                                        // The error goes out under the same code 232 as a
                                        // successful reply, together with the request id. The app
                                        // therefore receives failures and replies under one
                                        // message code and tells them apart by that id.
                                        ApiHelper.sendCloudStatus(deviceId, 232,
                                                reqId, error.getStatusCode());
                                    }
                                }
                            },
                            new TimeStateResponseCallback() {
                                @Override
                                public void onAckReceived(TimeStateResponse rsp, int seq, int reqId, ErrorResponse error) {
                                    // An error takes priority over any response. With no error and
                                    // a null response, nothing is posted.
                                    if (error != null) {
                                        ApiHelper.sendCloudStatus(deviceId, 232,
                                                reqId, error.getStatusCode());
                                    } else if (rsp != null) {
                                        Message m = MeshService.getInstance().getAppHandler().obtainMessage(232);
                                        Bundle b = new Bundle();
                                        b.putInt("MESHREQUESTID", reqId);
                                        // Only the first state entry of the response is read; any
                                        // further entries are ignored.
                                        TimeState t = rsp.getState().get(0);
                                        b.putInt("DeviceIdSrc", t.getDeviceId());
                                        b.putInt("TimeInterval", t.getInterval());
                                        m.setData(b);
                                        m.sendToTarget();
                                    }
                                }
                            });
                } catch (ApiException e) {
                    // The cloud client's checked ApiException is rethrown as CloudApiException,
                    // keeping only its message.
                    throw new CloudApiException(e.getMessage());
                }

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * The request to send new Time value to the device/mesh.
     *
     * @param deviceIdDst destination device to accept
     * @param time        time interval (0 to 65535)
     * @return the sequence number
     */
    public static int setState(final int deviceIdDst, int time) {
        ApiHelper.checkDeviceId(deviceIdDst);

        // The check covers the unsigned 16-bit span, so 65535 passes, while 65536 or -1 throw
        // before any bearer is used.
        if (time < 0 || time > 65535) {
            throw new IllegalArgumentException("timeInterval should be between 0 and 65535");
        }

        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().checkCloudSettings();
                TimeSetStateRequest request = new TimeSetStateRequest();
                // After the range check the 0xFFFF mask leaves the value unchanged; for example,
                // 300 & 0xFFFF is 300.
                request.setInterval(time & 0xFFFF);

                try {
                    // This follows the same pattern as getState: the call's result is returned as
                    // the sequence number, and the reply is posted under code 232 with the same
                    // bundle keys. As a result, a setState reply cannot be told from a getState
                    // reply by message code alone.
                    return timeCloudApi.setState(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceIdDst),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            0x1, 0x1, request,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int seq, int reqId, ErrorResponse error) {
                                    if (error != null) {
                                        ApiHelper.sendCloudStatus(deviceIdDst, 232,
                                                reqId, error.getStatusCode());
                                    }
                                }
                            },
                            new TimeStateResponseCallback() {
                                @Override
                                public void onAckReceived(TimeStateResponse rsp, int seq, int reqId, ErrorResponse error) {
                                    if (error != null) {
                                        ApiHelper.sendCloudStatus(deviceIdDst, 232,
                                                reqId, error.getStatusCode());
                                    } else if (rsp != null) {
                                        Message m = MeshService.getInstance().getAppHandler().obtainMessage(232);
                                        Bundle b = new Bundle();
                                        b.putInt("MESHREQUESTID", reqId);
                                        TimeState t = rsp.getState().get(0);
                                        b.putInt("DeviceIdSrc", t.getDeviceId());
                                        b.putInt("TimeInterval", t.getInterval());
                                        m.setData(b);
                                        m.sendToTarget();
                                    }
                                }
                            });
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }

            // This case is reached only by bearer value, never by fall-through, since the CLOUD
            // case returns or throws.
            case BLUETOOTH:
                return MeshCommands.sendSetValue(deviceIdDst, time & 0xFFFF);

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Broadcasts the time to the mesh.
     *
     * @param time     time value
     * @param timezone timezone value, between -48 and 56
     * @param dst      true if day-light saving time
     */
    public static void broadcastTime(long time, byte timezone, boolean dst) {
        // No device id is taken or checked here, because the method has no destination parameter.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // The timezone range is enforced only on the Bluetooth path: -48 and 56 are
                // accepted, while -49 or 57 throw.
                if (timezone > 56 || timezone < -48)
                    throw new IllegalArgumentException("Timezone value must be between -48 and 56" + timezone);
                MeshCommands.sendUpdate(time, timezone, dst);
                break;

            case CLOUD:
                // The cloud bearer is rejected outright, so the timezone argument is never checked
                // there.
                throw new IllegalStateException("Not supported in CLOUD.");

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
}
