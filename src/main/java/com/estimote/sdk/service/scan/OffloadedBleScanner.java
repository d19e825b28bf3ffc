/*
 * Extends the Lollipop scanner by remembering the last background mode and region flag, so
 * identical settings are not applied twice.
 */
package com.estimote.sdk.service.scan;

import android.annotation.TargetApi;
import android.content.Context;

import com.estimote.sdk.service.scan.ScanStrategy.ScanListener;

@TargetApi(24)
public class OffloadedBleScanner
  extends LollipopBleScanner
{
  protected boolean backgroundMode;
  protected boolean inAnyRegion;
  
  public OffloadedBleScanner(Context context, ScanPeriods scanPeriods, ScanListener callback)
  {
    super(context, scanPeriods, callback);
  }
  
  // Only pass changed settings on, since applying them restarts the scan.
  @Override
  public void applySettings(ScanPeriods scanPeriods, boolean bgMode, boolean isInAnyRegion)
  {
    // The superclass constructor calls this override before scanPeriods is set. The null check
    // lets that first call through, and leaves backgroundMode true and inAnyRegion false.
    if ((this.scanPeriods == null) || (!this.scanPeriods.equals(scanPeriods)) || (this.backgroundMode != bgMode) || (this.inAnyRegion != isInAnyRegion)) {
      super.applySettings(scanPeriods, bgMode, isInAnyRegion);
    }
    this.backgroundMode = bgMode;
    this.inAnyRegion = isInAnyRegion;
  }
}
