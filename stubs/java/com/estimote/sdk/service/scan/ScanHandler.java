package com.estimote.sdk.service.scan;

import android.os.Looper;

/**
 * Stands in for the beacon SDK's scan handler under the name that BeaconScheduler imports; it is
 * the same handler as service.internal.ScanHandler.
 */
public class ScanHandler extends com.estimote.sdk.service.internal.ScanHandler {

    public ScanHandler(Looper looper) {
        super(looper);
    }
}
