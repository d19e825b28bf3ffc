package com.estimote.sdk;

/**
 * Stands in for the beacon SDK's scanned device; only its type is needed.
 */
public class ScannedDevice {
}
