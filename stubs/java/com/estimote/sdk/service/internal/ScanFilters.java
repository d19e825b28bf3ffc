package com.estimote.sdk.service.internal;

import android.bluetooth.le.ScanFilter;

import com.estimote.sdk.service.internal.filter.FilterSet;

import java.util.Collection;
import java.util.Collections;

/**
 * Stands in for the beacon SDK's hardware scan filters. None are installed, since
 * ScanCapabilities reports no hardware filter support.
 */
public class ScanFilters {

    public static Collection<ScanFilter> toHardwareFilters(FilterSet filterSet) {
        return Collections.emptyList();
    }
}
