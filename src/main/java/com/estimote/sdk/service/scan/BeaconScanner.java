/*
 * Contract for a Bluetooth LE scanner that strategies start, stop, configure, filter and flush.
 */
package com.estimote.sdk.service.scan;

import com.estimote.sdk.service.internal.filter.FilterSet;

public interface BeaconScanner {
  void applySettings(ScanPeriods scanPeriods, boolean inBackground, boolean inAnyRegion);

  void setFilters(FilterSet filterSet);

  boolean start();

  void stop();

  void release();

  void flush();
}
