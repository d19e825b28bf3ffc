/*
 * Drives Bluetooth LE scanning through the BluetoothLeScanner API and passes every result, single
 * or batched, to the listener with its timestamp in milliseconds. applySettings rebuilds the
 * shared ScanSettings builder, and setFilters replaces the hardware filter list. Both restart a
 * running scan, and start reads both each time. The scanning flag, changed in the synchronized
 * start and stop, decides whether those restarts happen. A scan failure with code -99 turns
 * hardware filters off for the life of the object and restarts the scan without them.
 */
package com.estimote.sdk.service.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.estimote.sdk.util.Equality;
import com.estimote.sdk.util.Feature;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;
import com.estimote.sdk.repackaged.scanrecord.AdvertisementData;
import com.estimote.sdk.service.internal.ScanCapabilities;
import com.estimote.sdk.service.internal.ScanFilters;
import com.estimote.sdk.service.internal.filter.FilterSet;
import com.estimote.sdk.service.scan.ScanStrategy.ScanListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@TargetApi(21)
public class LollipopBleScanner
  implements BeaconScanner
{
  private final List<ScanFilter> filters;
  private final Context context;
  private final ScanListener listener;
  private final ScanSettings.Builder settingsBuilder;
  private final BluetoothAdapter adapter;
  private BluetoothLeScanner leScanner;
  private final ScanCallback scanCallback;
  protected ScanPeriods scanPeriods;
  private boolean scanning;
  /**
   * Once onScanFailed sets this, it is never cleared, so setFilters ignores every later filter
   * set.
   */
  private boolean filtersDisabled;
  /**
   * Last failure code acted on. Each start resets it to null, so a repeated code is still handled
   * after a restart.
   */
  private Integer lastErrorCode;
  private long lastResultTime = 0L;
  
  /**
   * True only when the adapter offloads batching and neither the feature flag nor the capability
   * check rules it out. It decides both the report delay and whether flush does anything.
   */
  private boolean batchingSupported;
  
  public LollipopBleScanner(Context context, ScanPeriods scanPeriods, ScanListener callback)
  {
    this.filters = new ArrayList();
    this.context = Preconditions.checkNotNull(context, "context == null");
    this.listener = Preconditions.checkNotNull(callback, "callback == null");
    // Without LE hardware every Bluetooth field stays null, so start logs and returns false, and
    // applySettings only stores the periods.
    if (!context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
      Logger.info("No Bluetooth LE on this device.");
      this.adapter = null;
      this.leScanner = null;
      this.scanCallback = null;
      this.settingsBuilder = null;
      return;
    }
    
    this.adapter = ((BluetoothManager)context.getSystemService("bluetooth")).getAdapter();
    if (this.adapter != null) {
      try {
        // A NullPointerException from any of these checks leaves batching off.
        this.batchingSupported = (this.adapter.isOffloadedScanBatchingSupported() && !Feature.DISABLE_BATCH_SCANNING.isEnabled(context) && ScanCapabilities.isBatchSupported());
      }
      catch (NullPointerException e) {
        this.batchingSupported = false;
      }
      // This is null while Bluetooth is off; start fetches it again when needed.
      this.leScanner = this.adapter.getBluetoothLeScanner();
    } else {
      this.batchingSupported = false;
    }
    this.settingsBuilder = new ScanSettings.Builder();
    
    // Called with background mode on and not in any region. scanning is still false here, so no
    // restart occurs.
    applySettings(scanPeriods, true, false);
    this.scanCallback = createScanCallback();
  }
  
  private AdvertisementData toScanData(ScanRecord scanRecord) {
    return AdvertisementData.parse(scanRecord.getBytes());
  }
  
  private ScanCallback createScanCallback() {
    return new ScanCallback()
    {
      @Override
      public void onScanResult(int callbackType, ScanResult result) {
        // getTimestampNanos counts from boot, so the conversion yields milliseconds on the
        // elapsed-realtime clock.
        LollipopBleScanner.this.listener.onDeviceFound(result.getDevice(), result.getRssi(), LollipopBleScanner.this.toScanData(result.getScanRecord()), TimeUnit.NANOSECONDS.toMillis(result.getTimestampNanos()));
      }
      
      @Override
      public void onBatchScanResults(List<ScanResult> results)
      {
        LollipopBleScanner.this.lastResultTime = SystemClock.elapsedRealtime();
        for (ScanResult result : results) {
          LollipopBleScanner.this.listener.onDeviceFound(result.getDevice(), result
            .getRssi(), LollipopBleScanner.this
            .toScanData(result.getScanRecord()), 
            TimeUnit.NANOSECONDS.toMillis(result.getTimestampNanos()));
        }
        // An empty batch, for example from a flush with nothing pending, produces no tick.
        if (!results.isEmpty()) {
          LollipopBleScanner.this.listener.onTick();
        }
      }

      @Override
      public void onScanFailed(int errorCode) {
        // Kept so that a failed running scan can be restarted below.
        boolean wasScanning = LollipopBleScanner.this.scanning;
        LollipopBleScanner.this.scanning = false;
        // Only the first report of a given code is acted on; the same code again before the next
        // start is ignored.
        if (!Equality.equal(LollipopBleScanner.this.lastErrorCode, Integer.valueOf(errorCode))) {
          LollipopBleScanner.this.lastErrorCode = Integer.valueOf(errorCode);
          Logger.warn(String.format("Unable to start BLE scanning. Error code %d", new Object[] { Integer.valueOf(errorCode) }));
          if (errorCode == -99)
          {
            Logger.debug("Detected hardware filters problem (too many filters). Switching hardware filters off.");
            
            LollipopBleScanner.this.filtersDisabled = true;
            LollipopBleScanner.this.filters.clear();
            // The restart happens only if a scan was running when it failed. filters is now empty,
            // so start scans without hardware filters.
            if (wasScanning) {
              LollipopBleScanner.this.start();
            }
          }
          else
          {
            // Other codes reach the listener as the generic -1, not as the platform code.
            LollipopBleScanner.this.listener.onScanError(-1);
          }
        }
      }
    };
  }
  
  // An exception while querying the adapter counts as "not off".
  private boolean isBluetoothOff() {
    try {
      return (this.adapter == null) || (!this.adapter.isEnabled()) || (this.adapter.getState() != BluetoothAdapter.STATE_ON);
    } catch (Exception e) {}
    return false;
  }
  
  private void restartIfScanning()
  {
    // Stopping then starting picks up the current filters and a freshly built ScanSettings, since
    // startScan takes them only when a scan begins.
    if (this.scanning) {
      Logger.debug("Restarting scan");
      stop();
      start();
    }
  }
  
  @Override
  public void applySettings(ScanPeriods scanPeriods, boolean bgMode, boolean isInAnyRegion) {
    Logger.debug("Updating scan settings: " + scanPeriods.toString() + " bg mode = " + bgMode + " isInAnyRegion = " + isInAnyRegion);
    
    this.scanPeriods = scanPeriods;
    if (this.settingsBuilder != null)
    {
      // A report delay of one active period is used only when batching is supported and the device
      // is outside every region. Otherwise results arrive at once (delay 0). For example,
      // activeMillis 5000 with batching holds results for up to 5000 ms.
      if ((this.batchingSupported) && (!isInAnyRegion)) {
        this.settingsBuilder.setReportDelay(scanPeriods.activeMillis);
      } else {
        this.settingsBuilder.setReportDelay(0L);
      }
      if (Build.VERSION.SDK_INT >= 23)
      {
        // setCallbackType exists only from API 23.
        this.settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
      }
      this.settingsBuilder.setScanMode(bgMode ? ScanSettings.SCAN_MODE_BALANCED : ScanSettings.SCAN_MODE_LOW_LATENCY);
      
      restartIfScanning();
    }
  }
  
  @Override
  public void setFilters(FilterSet filterSet) {
    // If any condition fails, the current filter list and scan are left untouched.
    if ((this.adapter == null) || (isBluetoothOff()) || (!this.adapter.isOffloadedFilteringSupported()) || (Feature.DISABLE_HARDWARE_FILTERING
      .isEnabled(this.context)) || (this.filtersDisabled) || (!ScanCapabilities.isHardwareFilterSupported())) {
      return;
    }
    this.filters.clear();
    // The new list fully replaces the old one, and it reaches a running scan only through the
    // restart below.
    this.filters.addAll(ScanFilters.toHardwareFilters(filterSet));
    Logger.verbose("Filters updated: " + this.filters.size() + " filters");
    restartIfScanning();
  }
  
  @Override
  public synchronized boolean start() {
    boolean startedScanning = false;
    
    if (!this.scanning) if (this.adapter == null)
      {
        Logger.debug("No bluetooth adapter on this device, not starting scanning.");
      }
      else if (isBluetoothOff())
      {
        Logger.debug("Bluetooth is off, not starting scanning");
      }
      else
      {
        // Fetched again here because the adapter returns null while Bluetooth is off, for instance
        // at construction.
        if (this.leScanner == null) {
          this.leScanner = this.adapter.getBluetoothLeScanner();
        }
        if (this.leScanner == null)
        {
          Logger.debug("Bluetooth is disabled, not starting scanning");
        }
        else
        {
          try
          {
            this.lastErrorCode = null;
            // filters may be empty, which starts an unfiltered scan.
            this.leScanner.startScan(this.filters, this.settingsBuilder.build(), this.scanCallback);
            Logger.debug("STARTED SCAN");
          }
          catch (Exception ex)
          {
            // On an exception the listener gets -1, start returns false, and scanning stays false.
            Logger.error("Bluetooth is off, not starting scanning", ex);
            this.listener.onScanError(-1);
            return startedScanning;
          }
          this.scanning = true;
          startedScanning = true;
        }
      }
    return startedScanning;
  }
  
  @Override
  public synchronized void stop()
  {
    try
    {
      // stopScan is skipped when Bluetooth is off or no scan is running, but the flag below is
      // cleared in every case.
      if ((this.scanning) && (this.leScanner != null) && 
        (this.adapter != null) && (!isBluetoothOff()) && (this.adapter.getState() == BluetoothAdapter.STATE_ON))
      {
        // Flushing first delivers results still batched in the controller before the scan ends.
        flush();
        this.leScanner.stopScan(this.scanCallback);
        Logger.debug("STOPPED SCAN");
      }
    }
    catch (Exception ex) {
      Logger.error("BluetoothAdapter throws unexpected exception", ex);
    }
    this.scanning = false;
  }
  
  @Override
  public void release()
  {
    stop();
  }
  
  @Override
  public void flush() {
    // Does nothing unless batching is supported; pending results arrive through
    // onBatchScanResults.
    if ((this.batchingSupported) && (this.scanCallback != null)) {
      Logger.debug("Flushing pending batch scan.");
      this.leScanner.flushPendingScanResults(this.scanCallback);
    }
  }
  
  public boolean isBatchingSupported() {
    return this.batchingSupported;
  }
}
