package com.estimote.sdk.service.filter;

public class KalmanFilter implements SignalFilter {
    private double sampleInterval = 5.0;

    /** Covariance of the signal change rate */
    private double covariance;

    /** Estimates */
    private double estimate;
    private double rateEstimate;
    private double previousEstimate;

    /** Cross-covariance terms of signal strength and its change rate */
    private double gain;
    private double prevGain;

    /** estimate variance */
    private double variance;

    /** timestamp of the last sample */
    private Long lastTimestamp;

    /**
     * KalmanFilter estimates rate of signal strength change, useful for filtering a signal strength time
     * series.
     *
     * @param signalInterval maximum interval in milliseconds between two incoming signal strength samples
     *                       before the state is reset
     */
    public KalmanFilter(long signalInterval) {
        // Converted to seconds so it can be compared with dt; 5000 ms becomes 5.0.
        sampleInterval = signalInterval / 1000.0;
        resetState();
    }

    /**
     * Resets the state to its initial values.
     */
    private void resetState() {
        // The initial estimate of -128 with a variance of 1E8 makes the first samples dominate the
        // estimate.
        estimate = -128.0;
        rateEstimate = 0.0;
        previousEstimate = estimate;
        variance = 1E8;
        covariance = 1e8;
        gain = 0.0;
        prevGain = 0.0;
    }

    @Override
    public int filter(int z, long timestamp) {
        // Values above 20 are passed through unfiltered and do not touch the state or timestamp.
        if (z > 20) {
            return z;
        }

        double measurement = z;
        double dt = 0.0;

        // reset the state if the time from the previous update has elapsed
        if (lastTimestamp != null) {
            // Seconds since the previous sample; the first sample uses dt = 0.
            dt = (timestamp - lastTimestamp) / 1000.0;
            // A gap longer than the interval, e.g. 6 s with a 5 s interval, restarts from the
            // initial state, like a first sample.
            if (dt > sampleInterval) {
                resetState();
                lastTimestamp = timestamp;
                dt = 0.0;
            }
        }

        lastTimestamp = timestamp;

        // values of the previous state
        double lastEstimate = estimate;
        double lastRate = rateEstimate;
        double lastVariance = variance;
        double lastPrevGain = prevGain;
        double lastGain = gain;
        double lastCovariance = covariance;

        // common denominator of the correction step
        double s = ((dt * lastCovariance + lastGain + lastPrevGain) * dt + lastVariance + 81.0) * 0.5 + 2.0 * dt;

        // correct (a posteriori) signal change rate and signal strength
        rateEstimate = lastRate - (dt * lastCovariance + lastGain) * 0.5 * (-measurement + dt * lastRate + lastEstimate) / s;
        estimate = measurement + (lastEstimate + (lastRate * dt + -measurement)) * 40.5 / s;

        // update covariance terms
        covariance = 0.04 * dt / 0.5 + lastCovariance
                - (dt * lastCovariance + lastGain) * (dt * lastCovariance + lastPrevGain) * 0.5 / s;
        gain = (dt * lastCovariance + lastGain) * 81.0 * 0.5 / s;
        prevGain = gain;
        variance = 81.0 - 3280.5 / s;

        this.previousEstimate = this.estimate;
        // Floors the estimate, e.g. -60.3 becomes -61.
        return (int) Math.floor(previousEstimate);
    }
}
