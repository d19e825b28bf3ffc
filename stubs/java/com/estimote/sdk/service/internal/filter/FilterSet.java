package com.estimote.sdk.service.internal.filter;

/**
 * Stands in for the beacon SDK's set of scan filters; the scanners only pass it on.
 */
public class FilterSet {
}
