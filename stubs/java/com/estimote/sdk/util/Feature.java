package com.estimote.sdk.util;

import android.content.Context;

/**
 * Stands in for the beacon SDK's switches that turn scan features off; none is turned off here.
 */
public enum Feature {
    DISABLE_SIGNAL_FILTERING,
    DISABLE_BATCH_SCANNING,
    DISABLE_HARDWARE_FILTERING;

    public boolean isEnabled(Context context) {
        return false;
    }
}
