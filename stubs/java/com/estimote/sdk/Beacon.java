package com.estimote.sdk;

import com.estimote.sdk.repackaged.scanrecord.AdvertisementData;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Stands in for the beacon SDK's beacon: an iBeacon's proximity UUID, major and minor, and its
 * smoothed signal strength.
 */
public class Beacon {

    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private final int rssi;

    private Beacon(UUID proximityUUID, int major, int minor, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
    }

    /**
     * Reads an iBeacon from Apple's manufacturer data (company id 0x004C): 0x02 0x15, the UUID (16
     * bytes), major and minor (2 bytes each, big-endian), the measured power (1 byte). Null for any
     * other advertisement.
     */
    public static Beacon fromAdvertisement(AdvertisementData data, int rssi) {
        byte[] bytes = data.getManufacturerSpecificData(0x004C);
        if (bytes == null || bytes.length < 23 || bytes[0] != 0x02 || bytes[1] != 0x15) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes, 2, 20);
        return new Beacon(new UUID(buffer.getLong(), buffer.getLong()), buffer.getShort() & 0xFFFF,
                buffer.getShort() & 0xFFFF, rssi);
    }

    public DeviceId getIdentifier() {
        return new DeviceId(proximityUUID + ":" + major + ":" + minor);
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }
}
