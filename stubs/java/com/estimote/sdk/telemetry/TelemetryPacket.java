package com.estimote.sdk.telemetry;

import com.estimote.sdk.DeviceId;

/**
 * Stands in for the beacon SDK's telemetry packet; only its type is needed, since nothing here
 * scans telemetry.
 */
public class TelemetryPacket {

    public DeviceId identifier;
}
