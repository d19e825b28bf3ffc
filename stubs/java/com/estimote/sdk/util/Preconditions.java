package com.estimote.sdk.util;

/**
 * Stands in for the beacon SDK's argument checks.
 */
public class Preconditions {

    public static <T> T checkNotNull(T reference) {
        return checkNotNull(reference, "null");
    }

    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
