package com.estimote.sdk.connection.internal;

/**
 * Stands in for the beacon SDK's kinds of scanned device.
 */
public enum DeviceType {
    ESTIMOTE_DEFAULT,
    EDDYSTONE_UID,
    EDDYSTONE_TELEMETRY,
    LOCATION,
    NEARABLE,
    TELEMETRY
}
