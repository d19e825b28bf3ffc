package com.estimote.sdk;

/**
 * Stands in for the beacon SDK's nearable packet; only its type is needed, since nothing here
 * scans nearables.
 */
public class Nearable {

    public String identifier;
}
