package com.estimote.sdk.service;

import android.content.Context;

/**
 * Stands in for the beacon SDK's service, of which the scan strategies use only the alarm
 * receiver. Ranging here runs in the foreground, where a handler drives the scan cycle and the
 * strategies ignore system alarms, so no alarm is set.
 */
public class BeaconService {

    public static class ScanAlarmBroadcastReceiver {

        public static void scheduleAlarm(Context context, long delayMillis) {
        }

        public static void setAlarm(Context context, long delayMillis) {
        }

        public static void cancelAlarm(Context context) {
        }
    }
}
