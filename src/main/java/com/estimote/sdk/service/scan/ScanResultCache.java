/*
 * Keeps the latest scanned payload for each device, keyed by device type and identifier. Entries
 * go into a foreground map, or into a separate background map that only Estimote beacons go into.
 * Each put inserts the entry or overwrites it with the new payload and scan time. snapshot first
 * evicts entries not seen recently, then copies what is left into per-type lists. Telemetry
 * entries expire after a fixed 100 seconds and all others after the longer of twice the active
 * scan period and the maximum gap, so setScanPeriods and setMaxGapMillis change how long devices
 * survive.
 */
package com.estimote.sdk.service.scan;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.Nearable;
import com.estimote.sdk.eddystone.EddystoneFrame;
import com.estimote.sdk.connection.internal.DeviceType;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.location.LocationData;
import com.estimote.sdk.telemetry.TelemetryPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ScanResultCache {

    private static final long SHORT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20L);
    private static final long LONG_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(100L);

    /**
     * Lower bound on how long a non-telemetry entry survives without being seen; 20 seconds until
     * setMaxGapMillis changes it.
     */
    private long maxGapMillis = SHORT_TIMEOUT_MILLIS;

    /**
     * Replaced by setScanPeriods; only its activeMillis is read here.
     */
    private ScanPeriods scanPeriods = new ScanPeriods(maxGapMillis, 30000L);

    /**
     * ConcurrentHashMap iterators are weakly consistent, so evictExpired and ScanSnapshot can walk
     * these maps while puts happen without a ConcurrentModificationException.
     */
    private final ConcurrentHashMap<String, CacheEntry> foregroundEntries = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, CacheEntry> backgroundEntries = new ConcurrentHashMap();

    private CacheEntry upsert(Map<String, CacheEntry> cacheMap, String id, Object payload,
        DeviceType type, long whenScanned) {
        // A new id creates an entry. A known id keeps its entry object and has its payload, type
        // and timestamp overwritten.
        CacheEntry cacheEntry = cacheMap.get(id);
        if (cacheEntry == null) {
            cacheEntry = new CacheEntry(type, payload, whenScanned);
            cacheMap.put(id, cacheEntry);
        } else {
            cacheEntry.update(payload, type, whenScanned);
        }
        return cacheEntry;
    }

    private String estimoteKey(Beacon beacon) {
        return DeviceType.ESTIMOTE_DEFAULT.name() + "-" + beacon.getIdentifier().value();
    }

    private String eddystoneKey(EddystoneFrame frame) {
        // UID and telemetry frames with the same identifier get different keys, so both are cached
        // side by side.
        return (frame.telemetry == null) ? DeviceType.EDDYSTONE_UID.name() + "-" + frame.identifier
            .value()
            : DeviceType.EDDYSTONE_TELEMETRY.name() + "-" + frame.identifier.value();
    }

    private String locationKey(LocationData locationData) {
        return DeviceType.LOCATION.name() + "-" + locationData.identifier.value();
    }

    private String nearableKey(Nearable nearable) {
        // Uses the identifier field directly, where the other keys call value() on it.
        return DeviceType.NEARABLE.name() + "-" + nearable.identifier;
    }

    private String telemetryKey(TelemetryPacket packet) {
        return DeviceType.TELEMETRY.name() + "-" + packet.identifier.value();
    }

    // Telemetry entries live longer than the others before they are dropped.
    private void evictExpired(Map<String, CacheEntry> cacheMap, long whenScanned) {
        // Removing through the iterator takes the entry out of the backing map while the walk
        // continues.
        Iterator<Map.Entry<String, CacheEntry>> iterator = cacheMap.entrySet().iterator();
        while (iterator.hasNext()) {
            CacheEntry entry = iterator.next().getValue();
            if (entry.isTelemetry() && isTelemetryExpired(whenScanned, entry)) {
                iterator.remove();
            } else if (!entry.isTelemetry() && isStale(whenScanned, entry)) {
                iterator.remove();
            }
        }
    }

    private boolean isStale(long whenSwept, CacheEntry entry) {
        // Example: with activeMillis 30000 and maxGapMillis 20000 the limit is 60000 ms; with
        // activeMillis 5000 it is 20000 ms. An entry exactly at the limit is kept, since the test
        // is strictly greater.
        return whenSwept - entry.getTimestamp().longValue()
            > Math.max(scanPeriods.activeMillis * 2, maxGapMillis);
    }

    private boolean isTelemetryExpired(long whenSwept, CacheEntry entry) {
        // Independent of scan periods and maxGapMillis: a packet seen at 0 ms survives a sweep at
        // 100000 ms but is dropped at 100001 ms.
        return whenSwept - entry.getTimestamp().longValue() > LONG_TIMEOUT_MILLIS;
    }

    public void clear() {
        foregroundEntries.clear();
        backgroundEntries.clear();
    }

    /**
     * Changes the stale limit for every entry at the next snapshot, not only for new entries.
     */
    public void setMaxGapMillis(long maxGapMillis) {
        this.maxGapMillis = maxGapMillis;
    }

    public void putEstimote(Beacon beacon, long whenScanned) {
        upsert(foregroundEntries, estimoteKey(beacon), beacon, DeviceType.ESTIMOTE_DEFAULT,
            whenScanned);
    }

    public void putEddystone(EddystoneFrame frame, long whenScanned) {
        if (frame.telemetry == null) {
            upsert(foregroundEntries, eddystoneKey(frame), frame, DeviceType.EDDYSTONE_UID,
                whenScanned);
        } else {
            upsert(foregroundEntries, eddystoneKey(frame), frame, DeviceType.EDDYSTONE_TELEMETRY,
                whenScanned);
        }
    }

    public void putLocation(LocationData locationData, long whenScanned) {
        upsert(foregroundEntries, locationKey(locationData), locationData, DeviceType.LOCATION,
            whenScanned);
    }

    public void putNearable(Nearable nearable, long whenScanned) {
        upsert(foregroundEntries, nearableKey(nearable), nearable, DeviceType.NEARABLE, whenScanned);
    }

    public void putTelemetry(TelemetryPacket packet, long whenScanned) {
        upsert(foregroundEntries, telemetryKey(packet), packet, DeviceType.TELEMETRY, whenScanned);
    }

    /**
     * Uses the same key format as putEstimote but its own map, so one beacon can appear in both
     * maps.
     */
    public void putBackgroundEstimote(Beacon beacon, long whenScanned) {
        upsert(backgroundEntries, estimoteKey(beacon), beacon, DeviceType.ESTIMOTE_DEFAULT,
            whenScanned);
    }

    public void setScanPeriods(ScanPeriods scanPeriods) {
        this.scanPeriods = scanPeriods;
    }

    public ScanSnapshot snapshot(long whenSwept) {
        // Both maps are swept with the same time before copying, so the snapshot holds nothing
        // expired as of whenSwept.
        evictExpired(foregroundEntries, whenSwept);
        evictExpired(backgroundEntries, whenSwept);
        return new ScanSnapshot(foregroundEntries, backgroundEntries);
    }

    private static class CacheEntry {

        private DeviceType type;
        private Object payload;
        private Long timestamp;

        public CacheEntry(DeviceType type, Object payload, Long timestamp) {
            Preconditions.checkNotNull(payload);
            Preconditions.checkNotNull(type);
            this.type = type;
            this.payload = payload;
            this.timestamp = timestamp;
        }

        void update(Object newPayload, DeviceType newType, long whenScanned) {
            Preconditions.checkNotNull(newPayload);
            Preconditions.checkNotNull(newType);
            this.payload = newPayload;
            this.type = newType;
            this.timestamp = Long.valueOf(whenScanned);
        }

        public boolean isTelemetry() {
            // Both Eddystone telemetry and the TELEMETRY type get the fixed 100-second expiry
            // instead of the stale limit.
            return getType() == DeviceType.EDDYSTONE_TELEMETRY || getType() == DeviceType.TELEMETRY;
        }

        public DeviceType getType() {
            return this.type;
        }

        public Object getPayload() {
            return this.payload;
        }

        public Long getTimestamp() {
            return this.timestamp;
        }
    }

    public static class ScanSnapshot {

        public final Map<DeviceType, List> foreground;
        public final Map<DeviceType, List> background;

        public ScanSnapshot(ConcurrentHashMap<String, CacheEntry> fgEntries,
            ConcurrentHashMap<String, CacheEntry> bgEntries) {
            this.foreground = new HashMap();
            this.background = new HashMap();
            // Every DeviceType gets a list, possibly empty, so a lookup by any constant never
            // returns null.
            for (DeviceType deviceType : DeviceType.values()) {
                this.foreground.put(deviceType, new ArrayList());
                this.background.put(deviceType, new ArrayList());
            }
            // The lists hold payload references taken at this moment; a later update replaces the
            // entry's payload field, not the reference already in a list.
            for (CacheEntry cacheEntry : fgEntries.values()) {
                this.foreground.get(cacheEntry.getType()).add(cacheEntry.getPayload());
            }
            for (CacheEntry cacheEntry : bgEntries.values()) {
                this.background.get(cacheEntry.getType()).add(cacheEntry.getPayload());
            }
        }

        public <T> List<T> foregroundOf(DeviceType deviceType) {
            // The empty-list fallback is reached only for a null type, since the constructor fills
            // every constant.
            return foreground.get(deviceType) != null ? foreground.get(deviceType)
                : Collections.emptyList();
        }

        public <T> List<T> backgroundOf(DeviceType deviceType) {
            return background.get(deviceType) != null ? background.get(deviceType)
                : Collections.emptyList();
        }
    }
}
