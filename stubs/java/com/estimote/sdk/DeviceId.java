package com.estimote.sdk;

/**
 * Stands in for the beacon SDK's device identifier, which the scan result cache uses as its key.
 */
public class DeviceId {

    private final String value;

    public DeviceId(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
