/*
 * Reads tuning statistics from mesh nodes and writes tuning configuration to them over the bearer
 * MeshService reports as active. Bluetooth requests go through ExtraCommands. Cloud requests go
 * through one shared cloud client using MeshService's tenant, site, mesh and application settings.
 * Cloud results arrive later as Android Messages on MeshService's app handler: code 233 for
 * statistics and 238 for configuration acks, each used for both errors and replies. setConfig
 * returns a sequence number, while getStats returns nothing on either bearer.
 */
package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.TuningAckConfig;
import com.calterex.internal.mesh.client.api.model.TuningAckConfigResponse;
import com.calterex.internal.mesh.client.api.model.TuningAckConfigResponseCallback;
import com.calterex.internal.mesh.client.api.model.TuningGetStatsRequest;
import com.calterex.internal.mesh.client.api.model.TuningSetConfigRequest;
import com.calterex.internal.mesh.client.api.model.TuningStats;
import com.calterex.internal.mesh.client.api.model.TuningStatsResponse;
import com.calterex.internal.mesh.client.api.model.TuningStatsResponseCallback;
import com.calterex.internal.mesh_le.ByteUtils;
import com.calterex.internal.mesh_le.ExtraCommands;

/**
 * Class that performs Tuning control on node(s).
 */
public class TuningModelApi {

    /**
     * Model number identifying this model in the mesh.
     */
    public final static int MODEL_NUMBER = ExtraCommands.statusLength;
    /**
     * Single cloud client created at class load and shared by getStats and setConfig.
     */
    private final static com.calterex.internal.mesh.client.api.TuningModelApi tuningCloudApi = new com.calterex.internal.mesh.client.api.TuningModelApi();

    /**
     * The request to read the tuning statistics of a device from the device/mesh.
     *
     * @param deviceIdDst destination device_id
     * @param part        fragment part
     */
    public static void getStats(final int deviceIdDst, int part) {
        ApiHelper.checkDeviceId(deviceIdDst);

        // Part zero is allowed. Only negative values are rejected, and no upper bound is checked
        // here.
        if (part < 0) throw new IllegalArgumentException("part cannot be negative.");

        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // The part number is passed straight through, and this method returns no sequence
                // number on this path.
                ExtraCommands.sendMode(deviceIdDst, part);
                break;

            case CLOUD:
                MeshService.getInstance().checkCloudSettings();
                try {
                    TuningGetStatsRequest request = new TuningGetStatsRequest();
                    // The part number is always packed into exactly four bytes.
                    final int length = 4; // always 4-bytes ints
                    byte[] buff = new byte[length];
                    // ByteUtils.writeInt writes part across the four bytes of buff starting at
                    // offset 0. The result of toIntegerList on that array is then set as the
                    // missing-reply-parts field.
                    ByteUtils.writeInt(part, buff, 0, length, true);
                    request.setMissingReplyParts(ByteUtils.toIntegerList(buff));

                    // The cloud client's return value is dropped because this method is void; the
                    // case ends with the break after the try.
                    tuningCloudApi.getStats(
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
                                        // Send failures are posted under code 233, the same code
                                        // as a statistics reply.
                                        ApiHelper.sendCloudStatus(deviceIdDst,
                                                233, reqId, error.getStatusCode());
                                    }
                                }
                            },
                            new TuningStatsResponseCallback() {
                                @Override
                                public void onAckReceived(TuningStatsResponse rsp, int seq, int reqId, ErrorResponse error) {
                                    if (error != null) {
                                        ApiHelper.sendCloudStatus(deviceIdDst,
                                                233, reqId, error.getStatusCode());
                                    } else if (rsp != null && rsp.getStats().get(0) != null) {
                                        Message m = MeshService.getInstance().getAppHandler().obtainMessage(233);
                                        Bundle b = new Bundle();

                                        TuningStats s = rsp.getStats().get(0);

                                        // The bundle carries the part number and two neighbour
                                        // slots, each with an id, an RSSI and a rate, all stored
                                        // as ints.
                                        b.putInt("PART", s.getPartNumber());
                                        b.putInt("NEIGHBOUR1_ID", s.getNeighbourId1());
                                        b.putInt("NEIGHBOUR1_RSSI", s.getNeighbourRssi1());
                                        b.putInt("NEIGHBOUR1_RATE", s.getNeighbourRate1());
                                        b.putInt("NEIGHBOUR2_ID", s.getNeighbourId2());
                                        b.putInt("NEIGHBOUR2_RSSI", s.getNeighbourRssi2());
                                        b.putInt("NEIGHBOUR2_RATE", s.getNeighbourRate2());
                                        m.setData(b);
                                        m.sendToTarget();
                                    }
                                }
                            });
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
                break;

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * The request to send a new tuning configuration to the device/mesh.
     *
     * @param deviceIdDst           destination device_id
     * @param highTrafficNumerator   numerator for High Traffic Neighbours Ratio
     * @param normalTrafficNumerator numerator for Normal Traffic Neighbours Ratio
     * @param denominator             denominator for Traffic Neighbours Ratios
     * @param normalBeaconRateGoal   Goal for Normal Neighbours Beacon Rate
     * @param highBeaconRateGoal     Goal for High Neighbours Beacon Rate
     * @param dutyCycle              Current Association Duty Cycle
     * @param ack                     request ACK or not
     * @return the sequence number
     */
    public static int setConfig(final int deviceIdDst, int highTrafficNumerator, int normalTrafficNumerator, int denominator,
                                int normalBeaconRateGoal, int highBeaconRateGoal, int dutyCycle, final boolean ack) {
        // No range checks are applied to the tuning values; they go to either bearer as given.
        ApiHelper.checkDeviceId(deviceIdDst);
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Bluetooth returns the ExtraCommands result directly as the sequence number, with
                // the ack flag passed through.
                return ExtraCommands.sendStatus(deviceIdDst, highTrafficNumerator, normalTrafficNumerator, denominator, normalBeaconRateGoal, highBeaconRateGoal, dutyCycle, ack);

            case CLOUD:
                MeshService.getInstance().checkCloudSettings();
                try {
                    TuningSetConfigRequest request = new TuningSetConfigRequest();
                    request.setNumeratorHighTrafficNeighRatio(highTrafficNumerator);
                    request.setNumeratorNormalTrafficNeighRatio(normalTrafficNumerator);
                    request.setDenominatorTrafficNeighRatio(denominator);
                    request.setNormalGoalValue(normalBeaconRateGoal);
                    request.setHighGoalValue(highBeaconRateGoal);
                    request.setCurrentScanDutyCycle(dutyCycle);
                    // The enum constant is chosen by position: index 1 for true and index 0 for
                    // false. Reordering AckRequestEnum's constants would therefore change what is
                    // sent.
                    request.setAckRequest((ack) ? TuningSetConfigRequest.AckRequestEnum.values()[1]
                            : TuningSetConfigRequest.AckRequestEnum.values()[0]);

                    // The return ends the case and the catch always throws, so control never
                    // reaches default. The ack callback is registered even when ack is false.
                    return tuningCloudApi.setConfig(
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
                                        // Send failures post code 238, the same code as the ack
                                        // reply.
                                        ApiHelper.sendCloudStatus(deviceIdDst, 238,
                                                reqId, error.getStatusCode());
                                    }
                                }
                            },
                            new TuningAckConfigResponseCallback() {
                                @Override
                                public void onAckReceived(TuningAckConfigResponse rsp, int seq, int reqId, ErrorResponse error) {
                                    if (error != null) {
                                        ApiHelper.sendCloudStatus(deviceIdDst, 238,
                                                reqId, error.getStatusCode());
                                    } else if (rsp != null) {
                                        Message m = MeshService.getInstance().getAppHandler().obtainMessage(238);
                                        Bundle b = new Bundle();
                                        // Only the first ack entry is read, and its six values are
                                        // echoed back under their own keys, with the duty cycle
                                        // stored as DutyCycleCurrentlyAssociated. Unlike getStats
                                        // and the other models, this bundle gets no MESHREQUESTID.
                                        TuningAckConfig t = rsp.getAckConfig().get(0);
                                        b.putInt("NumeratorHighTrafficNeighRatio",
                                                t.getNumeratorHighTrafficNeighRatio());
                                        b.putInt("NumeratorNormalTrafficNeighRatio",
                                                t.getNumeratorNormalTrafficNeighRatio());
                                        b.putInt("DenominatorTrafficNeighRatio",
                                                t.getDenominatorTrafficNeighRatio());
                                        b.putInt("NormalGoalValue",
                                                t.getNormalGoalValue());
                                        b.putInt("HighGoalValue",
                                                t.getHighGoalValue());
                                        b.putInt("DutyCycleCurrentlyAssociated",
                                                t.getCurrentScanDutyCycle());

                                        m.setData(b);
                                        m.sendToTarget();
                                    }
                                }
                            });
                } catch (ApiException e) {
                    // An ApiException from the cloud client is rethrown as CloudApiException
                    // carrying only its message.
                    throw new CloudApiException(e.getMessage());
                }

            default:
                // Reached for any bearer value other than BLUETOOTH or CLOUD.
                throw new IllegalStateException("No bearer selected.");
        }
    }

}
