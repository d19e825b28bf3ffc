package com.estimote.sdk.repackaged.scanrecord;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the beacon SDK's parsed BLE advertisement: keeps its manufacturer-specific data by
 * company id.
 */
public class AdvertisementData {

    private final Map<Integer, byte[]> manufacturerData = new HashMap<>();

    /**
     * Walks the advertising structures [length][type][length - 1 bytes] up to the first zero length;
     * type 0xFF carries manufacturer data after a little-endian company id.
     */
    public static AdvertisementData parse(byte[] bytes) {
        AdvertisementData data = new AdvertisementData();
        for (int i = 0; i + 1 < bytes.length && bytes[i] != 0; i += (bytes[i] & 0xFF) + 1) {
            int end = i + 1 + (bytes[i] & 0xFF);
            if ((bytes[i + 1] & 0xFF) == 0xFF && (bytes[i] & 0xFF) >= 3 && end <= bytes.length) {
                data.manufacturerData.put((bytes[i + 2] & 0xFF) | (bytes[i + 3] & 0xFF) << 8,
                        Arrays.copyOfRange(bytes, i + 4, end));
            }
        }
        return data;
    }

    public byte[] getManufacturerSpecificData(int companyId) {
        return manufacturerData.get(companyId);
    }
}
