package com.calterex.csrmeshdemo2.api;

import com.calterex.internal.mesh_le.ResetCommands;
import com.calterex.ixteno.MeshService;

import java.util.UUID;

/**
 * Association (provisioning) of devices into the current network: discovery of unassociated
 * devices (MeshResponseEvent DEVICE_UUID / DEVICE_APPEARANCE), association of one of them under a
 * device id (ASSOCIATION_PROGRESS, then DEVICE_ASSOCIATED with "DeviceIdSrc", "UUIDHASH31" and the
 * device key "EXTRA_RESET_KEY", or a TIMEOUT with "_EXPECTEDMESSAGE" 102), removal of a device,
 * and this phone's own association into another controller's place (advertising).
 */
public final class Association {

    private Association() {
    }

    /**
     * Turn the reporting of unassociated devices on or off. While on, each advert of an
     * unassociated device comes as DEVICE_UUID ("UUID", "UUIDHASH31", "RSSI", "TTL") or
     * DEVICE_APPEARANCE ("UUIDHASH31", "APPEARANCE", "SHORTNAME").
     */
    public static void discoverDevices(boolean enable) {
        MeshService.getInstance().setDeviceDiscoveryFilterEnabled(enable);
    }

    /**
     * Associate the unassociated device with the given UUID hash under deviceId, with the network
     * key of the current pass-phrase.
     *
     * @param uuidHash    31-bit hash of the device UUID (DEVICE_UUID "UUIDHASH31").
     * @param authCode    the device's authorisation code, used when useAuthCode is true.
     * @param useAuthCode whether the device asks for its authorisation code.
     * @param deviceId    the id the device takes in the network.
     * @return the request id ("INTERNALREQUESTID" of DEVICE_ASSOCIATED or TIMEOUT).
     */
    public static int associateDevice(int uuidHash, long authCode, boolean useAuthCode, int deviceId) {
        int requestId = MeshService.getInstance().associateDevice(uuidHash, authCode, useAuthCode, deviceId);
        MeshLibraryManager.expect(requestId, MeshLibraryManager.MSG_DEVICE_ASSOCIATED, deviceId, null);
        return requestId;
    }

    /**
     * Reset an associated device out of the network, when its UUID (and so the hash that
     * ConfigModel.resetDevice needs) is not known. The device key is not part of this request.
     */
    public static void resetDevice(int deviceId, byte[] dmKey) {
        ResetCommands.sendResetCommand(deviceId);
    }

    /**
     * Make an unassociated device show itself (blink, beep) before it is associated.
     */
    public static void attentionPreAssociation(int uuidHash, boolean attentionOn, int durationMs) {
        MeshService.getInstance().attentionPreAssociation(uuidHash, attentionOn, durationMs);
    }

    /**
     * Advertise this phone for association into the place of another controller; the outcome
     * comes as LOCAL_ASSOCIATION_PROGRESS, then LOCAL_DEVICE_ASSOCIATED or LOCAL_DEVICE_FAILED.
     *
     * @param name        short name the other controller shows.
     * @param uuid        this phone's UUID.
     * @param useAuthCode whether the association asks for the authorisation code.
     * @param authCode    the authorisation code the user of the other phone types.
     */
    public static void startAdvertising(String name, UUID uuid, boolean useAuthCode, long authCode) {
        com.calterex.internal.mesh_le.MeshService.getInstance().startAdvertising(name, uuid, useAuthCode, authCode);
    }

    /** Stop the advert of startAdvertising. */
    public static void stopAdvertising() {
        com.calterex.internal.mesh_le.MeshService.getInstance().stopAdvertising();
    }
}
