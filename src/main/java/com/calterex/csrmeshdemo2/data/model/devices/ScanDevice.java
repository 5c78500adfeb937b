package com.calterex.csrmeshdemo2.data.model.devices;

import java.util.UUID;

/**
 * A discovered device that is not associated yet: the name and signal strength it was heard
 * with, the hash of its UUID, its time-to-live, and what later discovery messages add (its UUID,
 * its appearance) or the user gives (its authorisation code).
 */
public class ScanDevice {

    public String name;
    public int rssi;
    public int ttl;
    public UUID uuid;
    public AppearanceDevice appearance;

    private final int uuidHash;
    private long authCode;

    public ScanDevice(String name, int rssi, int uuidHash, int ttl) {
        this.name = name;
        this.rssi = rssi;
        this.uuidHash = uuidHash;
        this.ttl = ttl;
    }

    public int getUuidHash() {
        return uuidHash;
    }

    public long getAuthCode() {
        return authCode;
    }

    public void setAuthCode(long authCode) {
        this.authCode = authCode;
    }
}
