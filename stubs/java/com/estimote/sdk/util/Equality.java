package com.estimote.sdk.util;

/**
 * Stands in for the beacon SDK's null-safe equality.
 */
public class Equality {

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
