package com.calterex.ixteno;

/**
 * Device information a Config model query can ask for; the ordinal is the info type sent to the
 * device (the same items, in the same order, as the cloud's ConfigInfo types).
 */
public enum DeviceInfo
{
    UUID_LOW,
    UUID_HIGH,
    MODEL_LOW,
    MODEL_HIGH,
    VID_PID_VERSION,
    APPEARANCE,
    LAST_ETAG
}
