package com.estimote.sdk.service.filter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.estimote.sdk.connection.internal.DeviceType;
import com.estimote.sdk.util.Feature;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks several signal filters for different devices.
 */
public class DeviceSignalFilter {

    /**
     * A concurrent map, so the prune loop can remove entries without
     * ConcurrentModificationException.
     */
    private Map<BluetoothDevice, DeviceEntry> devices = new ConcurrentHashMap<>();
    private Long lastPruneTime;
    private Context context;

    public DeviceSignalFilter(Context context) {
        this.context = context;

    }

    /**
     * Removes entries that were not seen within the last 30 seconds.
     */
    private void pruneStale(long currentTimestamp) {
        Set<BluetoothDevice> staleRecords = new HashSet<>();

        // find entries that were not seen within the last 30 seconds
        for (Map.Entry<BluetoothDevice, DeviceEntry> entry : devices.entrySet()) {
            // Uses the sample timestamps, so entries expire relative to the newest sample, not the
            // wall clock.
            if (currentTimestamp - entry.getValue().lastSeen > 30000) {
                staleRecords.add(entry.getKey());
            }
        }

        // remove stale entries
        for (BluetoothDevice staleDevice : staleRecords) {
            devices.remove(staleDevice);
        }
    }

    public int filter(BluetoothDevice device, int z, long timestamp, DeviceType deviceType) {
        // skip the filtering if it's disabled
        if (Feature.DISABLE_SIGNAL_FILTERING.isEnabled(context)) {
            return z;
        }

        // create a new filter for a device if needed
        DeviceEntry deviceEntry = devices.get(device);
        if (deviceEntry == null) {
            deviceEntry = new DeviceEntry();
            // Nearables get a 10 s gap before their filter resets, other devices 5 s.
            long signalInterval = deviceType == DeviceType.NEARABLE ? 10000L : 5000L;
            deviceEntry.filter = new KalmanFilter(signalInterval);
            devices.put(device, deviceEntry);
        }
        deviceEntry.lastSeen = timestamp;

        // prune stale entries
        if (lastPruneTime == null || timestamp - lastPruneTime > 30000) {
            pruneStale(timestamp);
            lastPruneTime = timestamp;
        }

        // filter
        return deviceEntry.filter.filter(z, timestamp);
    }

    private static class DeviceEntry {
        SignalFilter filter;
        long lastSeen;
    }
}
