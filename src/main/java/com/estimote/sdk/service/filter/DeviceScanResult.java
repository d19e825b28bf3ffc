/*
 * Holds a list of scanned devices together with seven boolean flags; it has only public fields and
 * no behavior.
 */
package com.estimote.sdk.service.filter;

import com.estimote.sdk.ScannedDevice;

import java.util.List;

/**
 * Represents aggregated scan results.
 */
public class DeviceScanResult {
    public List<ScannedDevice> devices;
    public boolean isFiltered;
    public boolean hasSignal;
    public boolean wasUpdated;
    public boolean hasError;
    public boolean isNearable;
    public boolean isBackground;
}
