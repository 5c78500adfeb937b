/*
 * Drives tracker operations on mesh nodes over the bearer MeshService reports as active: finding
 * an asset device, clearing a node's tracker cache and writing proximity configuration. Bluetooth
 * requests go to ConfigCommands. Cloud requests go through one shared cloud client built from
 * MeshService's tenant, site, mesh and application settings. Results come back as Android Messages
 * on MeshService's app handler: find uses code 250 for both errors and replies, while clearCache
 * and setProximityConfig post code 253 or 252 only when sending fails. Only find returns a
 * sequence number.
 */
package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.TrackerFindRequest;
import com.calterex.internal.mesh.client.api.model.TrackerFoundResponse;
import com.calterex.internal.mesh.client.api.model.TrackerFoundResponseCallback;
import com.calterex.internal.mesh.client.api.model.TrackerSetProximityConfigRequest;
import com.calterex.internal.mesh_le.ConfigCommands;

/**
 * Class that performs Tracker tasks control on node(s).
 */
public class TrackerModelApi {

    /**
     * Model number identifying this model in the mesh.
     */
    public final static int MODEL_NUMBER = 7;
    /**
     * One cloud client, created at class load and used by every cloud call in this class.
     */
    private final static com.calterex.internal.mesh.client.api.TrackerModelApi trackerCloudApi = new com.calterex.internal.mesh.client.api.TrackerModelApi();

    /**
     * The request to send new Tracker value to the device/mesh.
     *
     * @param deviceIdDst    destination device_id
     * @param deviceIdTarget tracker target device_id
     * @return the sequence number
     */
    public static int find(final int deviceIdDst, int deviceIdTarget) {
        // Only the destination id is validated; the target asset id is passed on unchecked on both
        // bearers.
        ApiHelper.checkDeviceId(deviceIdDst);

        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // The Bluetooth result is returned directly as the sequence number.
                return ConfigCommands.sendRequest(deviceIdDst, deviceIdTarget);

            case CLOUD:
                MeshService.getInstance().checkCloudSettings();

                TrackerFindRequest request = new TrackerFindRequest();
                // The target id goes into the request body, while the destination id goes into the
                // call arguments below.
                request.setAssetDeviceId(deviceIdTarget);

                try {
                    // The return ends the case and the catch always throws, so control does not
                    // fall into default.
                    return trackerCloudApi.find(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceIdDst),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            0x1, 0x1,
                            request,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int seq, int reqId, ErrorResponse error) {
                                    // A send failure is reported under message code 250, the same
                                    // code the found reply uses.
                                    if (error != null) {
                                        ApiHelper.sendCloudStatus(deviceIdDst, 250, reqId, error.getStatusCode());
                                    }
                                }
                            },
                            new TrackerFoundResponseCallback() {
                                @Override
                                public void onAckReceived(TrackerFoundResponse rsp, int seq, int reqId, ErrorResponse error) {
                                    // An error wins over any response. With no error and a null
                                    // response, nothing is posted.
                                    if (error != null) {
                                        ApiHelper.sendCloudStatus(deviceIdDst, 250, reqId, error.getStatusCode());
                                    } else if (rsp != null) {
                                        Message m = MeshService.getInstance().getAppHandler().obtainMessage(250);
                                        Bundle b = new Bundle();
                                        // Every bundle value is read from the first found entry
                                        // only. RSSI and zone are narrowed with byteValue and
                                        // stored as bytes; the other values are stored as ints.
                                        b.putByte("TrackerRssi", rsp.getFound().get(0).getrssi().byteValue());
                                        b.putByte("TrackerZone", rsp.getFound().get(0).getZone().byteValue());
                                        b.putInt("TrackerAge", rsp.getFound().get(0).getAgeSeconds());
                                        b.putInt("TrackerSideEffects", rsp.getFound().get(0).getSideEffects());
                                        // The request id lets the app pair this reply with the
                                        // cloud call that triggered it.
                                        b.putInt("MESHREQUESTID", reqId);
                                        b.putInt("DeviceIdSrc", rsp.getFound().get(0).getDeviceId());

                                        m.setData(b);
                                        m.sendToTarget();
                                    }
                                }
                            });

                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * The request to clear the Tracker cache on a specific node.
     *
     * @param deviceIdDst destination device_id
     */
    public static void clearCache(final int deviceIdDst) {
        ApiHelper.checkDeviceId(deviceIdDst);

        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // The Bluetooth path sends through ConfigCommands.sendReset and returns nothing,
                // as does the cloud path.
                ConfigCommands.sendReset(deviceIdDst);
                break;

            case CLOUD:
                MeshService.getInstance().checkCloudSettings();
                try {
                    // Unlike find, this call passes a single 0x1 argument and only a request-sent
                    // callback, so the app hears nothing back unless the send fails.
                    trackerCloudApi.clearCache(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceIdDst),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            0x1,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int seq, int reqId, ErrorResponse error) {
                                    if (error != null) {
                                        // Send failures for cache clearing are posted under
                                        // message code 253.
                                        ApiHelper.sendCloudStatus(deviceIdDst, 253, reqId, error.getStatusCode());
                                    }
                                }
                            });
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
                // The break is needed because the cloud call's result is not returned; without it,
                // control would fall into default and throw after a successful send.
                break;

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * The request to send new configuration data to the device/mesh.
     *
     * @param deviceIdDst              destination device_id
     * @param z0Threshold              RSSI Threshold for Zone 0
     * @param z1Threshold              RSSI Threshold for Zone 1
     * @param z2Threshold              RSSI Threshold for Zone 2
     * @param cacheDeleteTimeout       cache delete interval
     * @param reportNotificationOffset the delay offset of report notifications
     * @param reportNotificationFactor the delay factor for report notifications
     * @param reportDestinationAddress the destination node address for tracker reports
     */
    public static void setProximityConfig(final int deviceIdDst, int z0Threshold, int z1Threshold, int z2Threshold, int cacheDeleteTimeout, int reportNotificationOffset, int reportNotificationFactor, int reportDestinationAddress) {
        ApiHelper.checkDeviceId(deviceIdDst);

        // Every argument is range-checked before any bearer is used, so neither path sends a
        // partial configuration. Thresholds must fit a signed 8-bit value: -128 and 127 pass,
        // while -129 or 128 throw.
        if (z0Threshold < -128 || z0Threshold > 127)    // signed int8
            throw new IllegalArgumentException(String.format("Zone 0 Threshold out of range. Must be between 0x%4x and 0x%4x.", -128, 127));
        if (z1Threshold < -128 || z1Threshold > 127)    // signed int8
            throw new IllegalArgumentException(String.format("Zone 1 Threshold out of range. Must be between 0x%4x and 0x%4x.", -128, 127));
        if (z2Threshold < -128 || z2Threshold > 127)    // signed int8
            throw new IllegalArgumentException(String.format("Zone 2 Threshold out of range. Must be between 0x%4x and 0x%4x.", -128, 127));
        // The cache interval and report destination must fit 16 bits unsigned (0 to 65535). The
        // delay offset and factor must fit 8 bits unsigned (0 to 255), so 256 throws.
        if (cacheDeleteTimeout < 0 || cacheDeleteTimeout > 65535)
            throw new IllegalArgumentException(String.format("Cache Delete Interval out of range. Must be between 0x%4x and 0x%4x.", 0, 0xffff));
        if (reportNotificationOffset < 0 || reportNotificationOffset > 255)
            throw new IllegalArgumentException(String.format("Delay Offset out of range. Must be between 0x%4x and 0x%4x.", 0, 0xff));
        if (reportNotificationFactor < 0 || reportNotificationFactor > 255)
            throw new IllegalArgumentException(String.format("Delay Factor out of range. Must be between 0x%4x and 0x%4x.", 0, 0xff));
        if (reportDestinationAddress < 0 || reportDestinationAddress > 65535)
            throw new IllegalArgumentException(String.format("Report Destination out of range. Must be between 0x%4x and 0x%4x.", 0, 0xffff));

        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Bluetooth receives all seven values as given, already range-checked.
                ConfigCommands.sendConfig(deviceIdDst, z0Threshold, z1Threshold, z2Threshold, cacheDeleteTimeout,
                        reportNotificationOffset, reportNotificationFactor, reportDestinationAddress);
                break;

            case CLOUD:
                MeshService.getInstance().checkCloudSettings();

                // Each argument maps one-to-one onto a request field. The destination id stays out
                // of the body and goes into the call arguments instead.
                TrackerSetProximityConfigRequest request = new TrackerSetProximityConfigRequest();
                request.setZone0RssiThreshold(z0Threshold);
                request.setZone1RssiThreshold(z1Threshold);
                request.setZone2RssiThreshold(z2Threshold);
                request.setCacheDeleteInterval(cacheDeleteTimeout);
                request.setDelayOffset(reportNotificationOffset);
                request.setDelayFactor(reportNotificationFactor);
                request.setReportDest(reportDestinationAddress);

                try {
                    // As with clearCache, only a send callback is supplied, so success is silent
                    // and a failure posts message code 252.
                    trackerCloudApi.setProximityConfig(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceIdDst),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            0x1,
                            request,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int seq, int reqId, ErrorResponse error) {
                                    if (error != null) {
                                        ApiHelper.sendCloudStatus(deviceIdDst, 252, reqId, error.getStatusCode());
                                    }
                                }
                            });
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
                // The break stops control from falling into default, which would otherwise throw
                // after a successful cloud send.
                break;

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }


}
