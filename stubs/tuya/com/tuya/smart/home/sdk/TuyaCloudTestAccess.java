/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

/**
 * TEST-ONLY access to the stand-in cloud: what a test would read from the mailbox, and a reset
 * between tests. The app never calls this class.
 */
public final class TuyaCloudTestAccess {

    private TuyaCloudTestAccess() {
    }

    /** TEST-ONLY: the last verification code the stand-in mailed to this account, or null. */
    public static String lastCodeMailedTo(String email) {
        synchronized (CloudStore.INSTANCE) {
            return CloudStore.INSTANCE.outbox.get(CloudStore.key(email));
        }
    }

    /**
     * TEST-ONLY: a Wi-Fi gateway, reset and waiting: a pairing run that sends this Wi-Fi name and
     * password adds it to the run's home as a device of this product, and asked for data point 103
     * it reports its Bluetooth address (12 hex digits).
     */
    public static void wifiGatewayWaiting(String ssid, String password, String productId, String bleMac) {
        synchronized (CloudStore.INSTANCE) {
            CloudStore.INSTANCE.waitingGateways.add(new String[]{ssid, password, productId, bleMac});
        }
    }

    /** TEST-ONLY: the cloud holds this newer gateway firmware for the device. */
    public static void gatewayFirmwareOnOffer(String devId, String version) {
        synchronized (CloudStore.INSTANCE) {
            CloudStore.INSTANCE.firmwareOnOffer.put(devId, version);
        }
    }

    /** TEST-ONLY: the firmware version the device runs now, as the cloud has it. */
    public static String firmwareVersionOf(String devId) {
        synchronized (CloudStore.INSTANCE) {
            return OtaImpl.firmwareOf(CloudStore.INSTANCE, devId);
        }
    }

    /** TEST-ONLY: forgets every account, home and session of the stand-in cloud. */
    public static void reset() {
        CloudStore.INSTANCE.clear();
    }
}
