package com.estimote.sdk.service.internal;

/**
 * Stands in for the beacon SDK's list of scan capabilities. Batched results and hardware filters
 * are not used: every result comes at once and iBeacons are picked out in software.
 */
public class ScanCapabilities {

    public static boolean isBatchSupported() {
        return false;
    }

    public static boolean isHardwareFilterSupported() {
        return false;
    }
}
