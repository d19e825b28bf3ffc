package com.estimote.sdk.location;

import com.estimote.sdk.DeviceId;

/**
 * Stands in for the beacon SDK's location packet; only its type is needed, since nothing here
 * scans location packets.
 */
public class LocationData {

    public DeviceId identifier;
}
