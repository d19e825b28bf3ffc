package com.estimote.sdk.service.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the beacon SDK's scan handler: the Handler on which the scan strategies run their
 * cycle.
 */
public class ScanHandler extends Handler {

    public ScanHandler(Looper looper) {
        super(looper);
    }
}
