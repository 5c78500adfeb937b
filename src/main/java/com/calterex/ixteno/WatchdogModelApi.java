/*
 * Sends Watchdog model commands to one mesh device and reports cloud results through the
 * MeshService handler. Each public method checks its arguments, then branches on the active
 * bearer. For CLOUD it builds a request object and calls the shared cloud client with the tenant,
 * site and mesh IDs from MeshService and two callbacks, and for BLUETOOTH it does nothing extra.
 * Both of these cases then return the result of a MeshConfigCommands call, and any other bearer
 * throws IllegalStateException. Cloud errors are posted as message 228 with the request code in
 * _EXPECTEDMESSAGE, while acknowledgements are posted under that request code directly.
 */
package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.WatchdogInterval;
import com.calterex.internal.mesh.client.api.model.WatchdogIntervalResponse;
import com.calterex.internal.mesh.client.api.model.WatchdogIntervalResponseCallback;
import com.calterex.internal.mesh.client.api.model.WatchdogMessage;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageRequest;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageResponse;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageResponseCallback;
import com.calterex.internal.mesh.client.api.model.WatchdogSetIntervalRequest;
import com.calterex.internal.mesh_le.ByteUtils;
import com.calterex.internal.mesh_le.MeshConfigCommands;

import java.util.ArrayList;

public class WatchdogModelApi {

    /** The Watchdog model number. */
    public static final int MODEL_NUMBER = 0;
    /** The maximum number of bytes of random data that can be sent with a Watchdog message. */
    public static final int MAX_RANDOM_DATA_LENGTH = 9;

    /**
     * One client instance is created when the class loads and is shared by every call of both
     * methods.
     */
    private static final com.calterex.internal.mesh.client.api.WatchdogModelApi cloudApi = new com.calterex.internal.mesh.client.api.WatchdogModelApi();

    /**
     * Send a Watchdog message to a device.
     *
     * @param deviceId The unique 16-bit device ID, e.g. assigned during (or after) configuration.
     * @param rspSize The size of the response message the remote device should send.
     * @param randomData The data to be sent (maximum 9 bytes).
     */
    public static int setMessage(final int deviceId, final int rspSize, final byte[] randomData) {
        // Validate parameters.
        ApiHelper.checkDeviceId(deviceId);
        // Null is rejected and so is anything longer than 9 bytes. An empty array passes, while a
        // 10-byte array throws; deviceId has already been limited to 0..0xffff by
        // ApiHelper.checkDeviceId, so 0x10000 would throw there.
        if (randomData == null || randomData.length > MAX_RANDOM_DATA_LENGTH) {
            throw new IllegalArgumentException("randomData data field.");
        }

        // The bearer chosen in MeshService picks the path; only CLOUD does work inside the switch.
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().prepareCloudRequest();

                WatchdogMessageRequest messReq = new WatchdogMessageRequest();
                // setRandomData takes a list, so the bytes are converted with
                // ByteUtils.toIntegerList.
                messReq.setRandomData(ByteUtils.toIntegerList(randomData));
                messReq.setRspSize(rspSize);

                try {
                    // The device ID is passed as a decimal string, for example 4097 becomes
                    // "4097". The tenant, site and mesh IDs are read from MeshService at call
                    // time, and the two integer arguments before the request are fixed at 1.
                    cloudApi.message( String.valueOf(MeshService.getInstance().getTenantId()) , String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(), "csrmesh", 1, 1, messReq, new RequestSentCallback() {

                        @Override
                        public void onRequestSent(int id,int meshRequestId, ErrorResponse response) {
                            // Only a non-null ErrorResponse is reported here, so a successful send
                            // posts nothing and results are left to the ack callback.
                            if (response != null) {
                                ApiHelper.sendCloudStatus(deviceId, 262, meshRequestId, response.getStatusCode());
                            }
                        }

                    }, new WatchdogMessageResponseCallback() {

                        @Override
                        public void onAckReceived(WatchdogMessageResponse response, int id,int meshRequestId,
                                ErrorResponse errorResponse) {

                            // Returning after the error report keeps a failed request from also
                            // posting an ack message.
                            if (errorResponse != null) {
                                ApiHelper.sendCloudStatus(deviceId, 262, meshRequestId, errorResponse.getStatusCode());

                                return;
                            }
                            if (response != null) {
                                // The ack uses 262, the same code that sendCloudStatus puts in
                                // _EXPECTEDMESSAGE on errors, so a receiver can match both
                                // outcomes to this request type.
                                Message m = MeshService.getInstance().getHandler().obtainMessage(262);
                                Bundle b = new Bundle();

                                // The callback's id argument is stored under WatchDogStatus, next
                                // to the status URL from the response.
                                b.putInt("WatchDogStatus", id);
                                b.putString("WatchDogStatusUrl", response.getStatusUrl());

                                ArrayList<WatchdogMessage> lstWatchdogMessge = new ArrayList<WatchdogMessage>();
                                // Each returned entry is copied field by field into a new
                                // WatchdogMessage, building an ArrayList that can be stored with
                                // putSerializable.
                                for (int iCt = 0; iCt < response.getMessage().size(); iCt++) {
                                    WatchdogMessage watchdogMessage = new WatchdogMessage();
                                    watchdogMessage.setDeviceId(response.getMessage().get(iCt).getDeviceId());
                                    watchdogMessage.setRspSize(response.getMessage().get(iCt).getRspSize());
                                    watchdogMessage.setRandomData(response.getMessage().get(iCt).getRandomData());
                                    lstWatchdogMessge.add(watchdogMessage);
                                }

                                b.putSerializable("WatchDogMsgList", lstWatchdogMessge);
                                // MESHREQUESTID lets the application tie this ack back to the
                                // tracking code of its request.
                                b.putInt("MESHREQUESTID", meshRequestId);
                                m.setData(b);
                                m.sendToTarget();
                            }
                        }

                    });
                } catch (ApiException ex) {
                    // The ApiException is rethrown as an unchecked CloudApiException carrying only
                    // its message, so callers need no throws clause.
                    throw new CloudApiException(ex.getMessage());
                }

                break;

            case BLUETOOTH:
                // Bluetooth needs no step here before the shared return below.
                break;
            default:
                // Any other bearer value stops the call before a command is sent.
                throw new IllegalStateException("No bearer selected.");
        }

        // Reached from both the CLOUD and BLUETOOTH cases; the returned int is whatever
        // sendPayloadCommand gives.
        return MeshConfigCommands.sendPayloadCommand(deviceId, rspSize, randomData);
    }

    /**
     * Configure the Watchdog Interval and Activation time on the target device.
     *
     * @param deviceId       The unique 16-bit device ID, e.g. assigned during (or after) configuration.
     * @param watchdogInterval The Watchdog Interval.
     * @param activeAfterTime The time after which Watchdog messages shall be sent.
     */
    public static int setInterval(final int deviceId, final int watchdogInterval, final int activeAfterTime) {
        // Validate parameters.
        ApiHelper.checkDeviceId(deviceId);

        // Same bearer dispatch as setMessage, but 261 is the request code for both error status
        // and ack messages.
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().prepareCloudRequest();

                WatchdogSetIntervalRequest setIntervalReq = new WatchdogSetIntervalRequest();
                setIntervalReq.setInterval(watchdogInterval);
                setIntervalReq.setActiveAfterTime(activeAfterTime);

                try {
                    // Arguments follow the same pattern as the message call, with setIntervalReq
                    // as the body.
                    cloudApi.setInterval( String.valueOf(MeshService.getInstance().getTenantId()) ,  String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(), "csrmesh", 1, 1, setIntervalReq, new RequestSentCallback() {

                        @Override
                        public void onRequestSent(int id,int meshRequestId, ErrorResponse response) {
                            if (response != null) {
                                ApiHelper.sendCloudStatus(deviceId, 261, meshRequestId, response.getStatusCode());
                            }
                        }

                    }, new WatchdogIntervalResponseCallback() {

                        @Override
                        public void onAckReceived(WatchdogIntervalResponse response, int id,int meshRequestId,
                                ErrorResponse errorResponse) {

                            if (errorResponse != null) {
                                // Returning after the error report keeps a failed request from
                                // also posting an ack message.
                                ApiHelper.sendCloudStatus(deviceId, 261, meshRequestId, errorResponse.getStatusCode());

                                return;
                            }
                            if (response != null) {
                                Message m = MeshService.getInstance().getHandler().obtainMessage(261);
                                Bundle b = new Bundle();

                                b.putInt("WatchdogIntervalStatus", id);
                                b.putString("WatchdogIntervalStatusUrl", response.getStatusUrl());

                                ArrayList<WatchdogInterval> lstWatchdogInterval = new ArrayList<WatchdogInterval>();
                                // Entries are copied into new WatchdogInterval objects; the local
                                // name hides the watchdogInterval parameter only inside this loop.
                                for (int iCt = 0; iCt < response.getInterval().size(); iCt++) {
                                    WatchdogInterval watchdogInterval = new WatchdogInterval();
                                    watchdogInterval.setDeviceId(response.getInterval().get(iCt).getDeviceId());
                                    watchdogInterval.setInterval(response.getInterval().get(iCt).getInterval());
                                    watchdogInterval.setActiveAfterTime(response.getInterval().get(iCt).getActiveAfterTime());

                                    lstWatchdogInterval.add(watchdogInterval);
                                }

                                b.putSerializable("WatchdogIntervalList", lstWatchdogInterval);
                                b.putInt("MESHREQUESTID", meshRequestId);
                                m.setData(b);
                                m.sendToTarget();
                            }
                        }

                    });
                } catch (ApiException ex) {
                    // As in setMessage, the cloud failure surfaces as an unchecked
                    // CloudApiException.
                    throw new CloudApiException(ex.getMessage());
                }

                break;

            case BLUETOOTH:
                break;
            default:
                throw new IllegalStateException("No bearer selected.");
        }

        // Reached from both the CLOUD and BLUETOOTH cases, returning the result of
        // sendConfigCommand.
        return MeshConfigCommands.sendConfigCommand(deviceId, watchdogInterval, activeAfterTime);
    }


}
