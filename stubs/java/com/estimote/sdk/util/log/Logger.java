package com.estimote.sdk.util.log;

import android.util.Log;

/**
 * Stands in for the beacon SDK's logger: writes to the Android log.
 */
public class Logger {

    private static final String TAG = "BeaconSdk";

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
