package com.estimote.sdk.service.filter;

/**
 * Interface for a digital filter.
 */
public interface SignalFilter {
    /**
     *
     * @param z - a new measurement
     * @param timestamp - time of the incoming measurement
     */
    int filter(int z, long timestamp);
}
