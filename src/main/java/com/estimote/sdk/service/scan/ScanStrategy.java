/*
 * Contract for scan strategies that a service starts, stops, reconfigures and advances on each
 * alarm, plus the listener through which scanners report found devices, errors and cycle ticks.
 */
package com.estimote.sdk.service.scan;

import android.bluetooth.BluetoothDevice;

import com.estimote.sdk.repackaged.scanrecord.AdvertisementData;

public interface ScanStrategy {

    public interface ScanListener {

        void onDeviceFound(BluetoothDevice bluetoothDevice, int rssi, AdvertisementData advertisementData, long timestamp);

        /**
         * LegacyBleScanner and LollipopBleScanner always pass -1 here.
         */
        void onScanError(int errorCode);

        void onTick();
    }

    public enum AlarmType {
        SYSTEM_ALARM,
        HANDLER_ALARM
    }

    public enum ScanMode {
        BACKGROUND,
        FOREGROUND
    }

    void applySettings(ScanPeriods scanPeriods, ScanMode scanMode);

    void onAlarm(AlarmType alarmType);

    void release();

    boolean start();

    void stopScanning();
}
