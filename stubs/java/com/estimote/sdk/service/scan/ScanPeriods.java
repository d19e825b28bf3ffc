package com.estimote.sdk.service.scan;

/**
 * Stands in for the beacon SDK's scan periods: how long each scan cycle scans and then pauses, in
 * milliseconds. The SDK files read them under two pairs of names.
 */
public class ScanPeriods {

    public final long activeMillis;
    public final long pauseMillis;
    public final long scanTime;
    public final long waitTime;

    public ScanPeriods(long activeMillis, long pauseMillis) {
        this.activeMillis = activeMillis;
        this.pauseMillis = pauseMillis;
        this.scanTime = activeMillis;
        this.waitTime = pauseMillis;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScanPeriods && ((ScanPeriods) o).activeMillis == activeMillis
                && ((ScanPeriods) o).pauseMillis == pauseMillis;
    }

    @Override
    public String toString() {
        return "ScanPeriods[active=" + activeMillis + " ms, pause=" + pauseMillis + " ms]";
    }
}
