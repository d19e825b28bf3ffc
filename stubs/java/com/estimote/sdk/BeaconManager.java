package com.estimote.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.estimote.sdk.connection.internal.DeviceType;
import com.estimote.sdk.repackaged.scanrecord.AdvertisementData;
import com.estimote.sdk.service.filter.DeviceSignalFilter;
import com.estimote.sdk.service.internal.ScanHandler;
import com.estimote.sdk.service.scan.HandlerScanStrategy;
import com.estimote.sdk.service.scan.LollipopBleScanner;
import com.estimote.sdk.service.scan.ScanPeriods;
import com.estimote.sdk.service.scan.ScanResultCache;
import com.estimote.sdk.service.scan.ScanStrategy;

import java.util.List;

/**
 * Stands in for the beacon SDK's beacon manager. Ranges iBeacons in the foreground: the SDK's
 * LollipopBleScanner scans, its HandlerScanStrategy ticks once a second on the main looper, each
 * result is smoothed by the DeviceSignalFilter and kept in the ScanResultCache, and each tick
 * hands the listener the beacons seen within the cache's time limit.
 */
public class BeaconManager implements ScanStrategy.ScanListener {

    public interface RangingListener {
        void onBeaconsDiscovered(List<Beacon> beacons);
    }

    private static final ScanPeriods PERIODS = new ScanPeriods(1000L, 0L);

    private final Context context;
    private final DeviceSignalFilter signalFilter;
    private final ScanResultCache cache = new ScanResultCache();
    private ScanStrategy strategy;
    private RangingListener listener;

    public BeaconManager(Context context) {
        this.context = context;
        this.signalFilter = new DeviceSignalFilter(context);
        cache.setScanPeriods(PERIODS);
    }

    public void startRanging(RangingListener listener) {
        this.listener = listener;
        LollipopBleScanner scanner = new LollipopBleScanner(context, PERIODS, this);
        scanner.applySettings(PERIODS, false, true);
        strategy = new HandlerScanStrategy(context, new ScanHandler(Looper.getMainLooper()), PERIODS, scanner, false, this);
        strategy.applySettings(PERIODS, ScanStrategy.ScanMode.FOREGROUND);
        strategy.start();
    }

    public void stopRanging() {
        strategy.release();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, AdvertisementData data, long timestamp) {
        Beacon beacon = Beacon.fromAdvertisement(data, signalFilter.filter(device, rssi, timestamp, DeviceType.ESTIMOTE_DEFAULT));
        if (beacon != null) {
            cache.putEstimote(beacon, timestamp);
        }
    }

    @Override
    public void onScanError(int errorCode) {
    }

    @Override
    public void onTick() {
        listener.onBeaconsDiscovered(cache.snapshot(SystemClock.elapsedRealtime()).<Beacon>foregroundOf(DeviceType.ESTIMOTE_DEFAULT));
    }
}
