package com.estimote.sdk.util.logging;

/**
 * Stands in for the beacon SDK's logger under the name that BeaconScheduler imports; it is the
 * same logger as util.log.Logger.
 */
public class Logger extends com.estimote.sdk.util.log.Logger {
}
