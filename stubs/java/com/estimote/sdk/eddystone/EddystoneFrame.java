package com.estimote.sdk.eddystone;

import com.estimote.sdk.DeviceId;

/**
 * Stands in for the beacon SDK's Eddystone frame; only its type is needed, since nothing here
 * scans Eddystone.
 */
public class EddystoneFrame {

    public Object telemetry;
    public DeviceId identifier;
}
