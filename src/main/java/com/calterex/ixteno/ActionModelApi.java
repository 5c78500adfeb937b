/*
 * Stores a MeshAction on a device over the bearer that MeshService reports as active. setAction
 * checks its arguments and turns the start time and repeat period into whole seconds. For
 * Bluetooth it hands these values to ActionPacketSender. For the cloud it builds an
 * ActionSetActionRequest for the cloud client. Over the cloud the outcome arrives later through
 * two callbacks: a failure is passed to ApiHelper.sendCloudStatus, and a good acknowledgement is
 * posted to the service handler as message 235.
 */
package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ActionSetActionAck;
import com.calterex.internal.mesh.client.api.model.ActionSetActionAckResponse;
import com.calterex.internal.mesh.client.api.model.ActionSetActionAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActionSetActionRequest;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.ActionPacketSender;
import com.calterex.internal.mesh_le.ByteUtils;

import java.util.Calendar;

/**
 * The Action Model API: stores a {@link MeshAction} on a device, to run at a time and then again
 * at an interval. The device's answer is message 235 with "DeviceIdSrc" and "MESHREQUESTID".
 */
public class ActionModelApi
{
    /** Code of the answer to a stored action. */
    private static final int ACTION_SENT = 235;

    /**
     * The cloud API client for the Action Model.
     */
    private final static com.calterex.internal.mesh.client.api.ActionModelApi apiClient = new com.calterex.internal.mesh.client.api.ActionModelApi();

    /**
     * Stores an action on a device.
     *
     * @param deviceId  the destination device ID
     * @param actionId  the device's action slot, 0 to 255
     * @param action    the command to run; must not be null
     * @param startTime when to run it first
     * @param repeatMs  time between runs in milliseconds, 0 for none
     * @param repeats   how many times to run it again, 0 to 65535
     * @return an ID which will be returned in the answer.
     */
    public static int setAction(final int deviceId, final int actionId, final MeshAction action,
            final Calendar startTime, final int repeatMs, final int repeats)
    {
        // All checks run before any bearer is touched, so a bad argument throws
        // IllegalArgumentException and nothing is sent.
        ApiHelper.checkDeviceId(deviceId);
        if (action == null || startTime == null)
        {
            throw new IllegalArgumentException("action and startTime can't be null.");
        }
        if (actionId < 0 || actionId > 255)
        {
            throw new IllegalArgumentException("actionId field range is 0 to 255");
        }
        if (repeatMs < 0 || repeats < 0 || repeats > 0xFFFF)
        {
            throw new IllegalArgumentException("repeatMs can't be negative, repeats range is 0 to 65535");
        }
        // Integer division truncates both values: a start 12,345 ms past the epoch becomes 12 s, a
        // repeatMs of 1,500 becomes an interval of 1 s, and any repeatMs under 1,000 becomes 0.
        final long startSeconds = startTime.getTimeInMillis() / 1000;
        final int intervalSeconds = repeatMs / 1000;

        // Each case either returns or throws, so no case falls through into the next.
        switch (MeshService.getInstance().getActiveBearer())
        {
        case BLUETOOTH:
            // Bluetooth gets the truncated seconds values unchanged, and the id it returns is what
            // setAction returns.
            return ActionPacketSender.sendAction(deviceId, actionId, action, startSeconds,
                    intervalSeconds, repeats);
        case CLOUD:
            MeshService.getInstance().prepareCloudRequest();
            ActionSetActionRequest request = new ActionSetActionRequest();
            request.setDeviceId(deviceId);
            request.setActionId(actionId);
            request.setAction(ByteUtils.toIntegerList(action.getPayload()));
            // The start time goes through ActionPacketSender.fromMeshTime, the same class the
            // Bluetooth path uses, and is then narrowed to int for the request.
            request.setStartTime((int) ActionPacketSender.fromMeshTime(startSeconds));
            request.setRepeatInterval(intervalSeconds);
            request.setNumRepeats(repeats);
            // The time type depends only on the truncated interval, so a repeatMs below 1,000
            // gives ABSOLUTE_NO_REPEAT even when repeats is above 0.
            request.setTimeType(intervalSeconds == 0
                    ? ActionSetActionRequest.TimeTypeEnum.ABSOLUTE_NO_REPEAT
                    : ActionSetActionRequest.TimeTypeEnum.ABSOLUTE_REPEAT);
            try
            {
                // Tenant, site and mesh ids go as decimal strings. This call returns at once, and
                // its int becomes the result of setAction; the outcome comes later through the two
                // callbacks.
                return apiClient.setAction(String.valueOf(MeshService.getInstance().getTenantId()),
                        String.valueOf(MeshService.getInstance().getSiteId()),
                        String.valueOf(MeshService.getInstance().getMeshId()),
                        String.format("%d", deviceId),
                        MeshService.getInstance().getApplicationCode(),
                        "csrmesh", 1, 1, request,
                        new RequestSentCallback()
                        {
                            @Override
                            public void onRequestSent(int index, int messageId, ErrorResponse status)
                            {
                                // A non-null status means sending failed; it is reported under
                                // code 235 with the device id and the status code.
                                if (status != null)
                                {
                                    ApiHelper.sendCloudStatus(deviceId, ACTION_SENT, messageId, status.getStatusCode());
                                }
                            }
                        },
                        new ActionSetActionAckResponseCallback()
                        {
                            @Override
                            public void onAckReceived(ActionSetActionAckResponse response, int index, int messageId, ErrorResponse status)
                            {
                                if (status != null)
                                {
                                    ApiHelper.sendCloudStatus(deviceId, ACTION_SENT, messageId, status.getStatusCode());
                                }
                                else if (response != null && response.getSetActionAck() != null
                                        && !response.getSetActionAck().isEmpty())
                                {
                                    // Only the first acknowledgement is posted. If no status is
                                    // set and the list is null or empty, no message is sent at
                                    // all.
                                    ActionSetActionAck ack = response.getSetActionAck().get(0);
                                    Message msg = MeshService.getInstance().getHandler().obtainMessage(ACTION_SENT);
                                    Bundle args = new Bundle();
                                    // The cloud message id is the MESHREQUESTID, and the device
                                    // and action ids come from the acknowledgement, not from the
                                    // arguments.
                                    args.putInt("MESHREQUESTID", messageId);
                                    args.putInt("DeviceIdSrc", ack.getDeviceId());
                                    args.putInt("ActionID", ack.getActionId());
                                    msg.setData(args);
                                    msg.sendToTarget();
                                }
                            }
                        });
            }
            catch (ApiException e)
            {
                // The checked ApiException becomes the unchecked CloudApiException, so setAction
                // needs no throws clause.
                throw new CloudApiException(e.getMessage());
            }
        default:
            // Reached when the active bearer is neither BLUETOOTH nor CLOUD.
            throw new IllegalStateException("No bearer selected.");
        }
    }
}
