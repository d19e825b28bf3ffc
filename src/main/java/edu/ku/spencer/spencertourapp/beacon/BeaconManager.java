/*
 * Ranges nearby beacons and keeps a static cache keyed by the beacon link ids of the latest scan.
 * Each scan matches the beacons against stored beacon rows by uuid, major and minor through the
 * provider. The cache is replaced, and the beaconFragment/ URI notified, only when the set of link
 * ids differs, so unchanged scans send no change notification. The static fields are created by
 * the first instance and shared by later ones.
 */
package edu.ku.spencer.spencertourapp.beacon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.estimote.sdk.Beacon;

import edu.ku.spencer.spencertourapp.data.TourContentProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconManager {

    /**
     * Replaced as a whole whenever a scan's link ids differ; each value is the Beacon that
     * produced that link.
     */
    public static HashMap<Long, Object> cache;
    private static Map<String, Object> attributes;
    private static String[] regionIds;
    private Context context;
    private com.estimote.sdk.BeaconManager beaconManager;

    private boolean monitoring;
    private boolean ranging;

    public BeaconManager(Context context) {
        this.context = context;
        beaconManager = new com.estimote.sdk.BeaconManager(context.getApplicationContext());

        monitoring = false;
        ranging = false;

        // attributes doubles as the marker that the statics exist, so a new instance keeps the
        // existing cache.
        if (attributes == null) {
            initStatics();
        }
    }

    @SuppressLint("UseSparseArrays")
    private void initStatics() {
        cache = new HashMap<>();
        attributes = new HashMap<>();
        regionIds = new String[0];
    }

    public void start(Activity activity) {
        // Each scan callback receives the full list of beacons currently in range.
        beaconManager.startRanging(new com.estimote.sdk.BeaconManager.RangingListener() {
            @Override
            public void onBeaconsDiscovered(List<Beacon> beacons) {
                // The provider's beaconFragment/ query looks the cache keys up as beaconLink ids, so
                // the cache holds the links of every beacon row that matches a seen beacon.
                HashMap<Long, Object> links = new HashMap<>();
                for (Beacon beacon : beacons) {
                    // The uuid is upper-cased on both sides so stored case does not matter; major
                    // and minor are compared as strings.
                    Cursor c = context.getContentResolver().query(TourContentProvider.buildUri("beacon/link/"),
                            new String[] {"id"},
                            "beacon IN ( SELECT id FROM beacon WHERE UPPER(uuid) = ? AND major = ? AND minor = ? )",
                            new String[] {beacon.getProximityUUID().toString().toUpperCase(),
                                    String.valueOf(beacon.getMajor()), String.valueOf(beacon.getMinor())}, null);
                    while (c.moveToNext()) {
                        // A link matched by several beacons keeps the last beacon in the list.
                        links.put(c.getLong(0), beacon);
                    }
                    c.close();
                }
                // Only the key sets are compared. Example: cache {3, 5} and scan {5, 3} change
                // nothing, while scan {3} replaces the cache and notifies.
                if (!links.keySet().equals(cache.keySet())) {
                    cache = links;
                    context.getContentResolver().notifyChange(TourContentProvider.buildUri("beaconFragment/"), null);
                }
            }
        });
    }

    public void stop() {
        // Stops ranging but leaves the cache with its last contents.
        beaconManager.stopRanging();
    }

}
