/*
 * Wraps the BluetoothAdapter.startLeScan API as a BeaconScanner. Each advertisement is forwarded
 * to the listener as parsed advertisement data, stamped with elapsed realtime. Without Bluetooth
 * LE support or a BluetoothManager, the adapter and callback stay null and start always returns
 * false. applySettings, setFilters and flush are no-ops.
 */
package com.estimote.sdk.service.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.SystemClock;

import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;
import com.estimote.sdk.repackaged.scanrecord.AdvertisementData;
import com.estimote.sdk.service.internal.filter.FilterSet;

@TargetApi(18)
public class LegacyBleScanner
  implements BeaconScanner
{
  private final Context context;
  private final BluetoothAdapter adapter;
  private final ScanStrategy.ScanListener listener;
  private final BluetoothAdapter.LeScanCallback leCallback;
  /**
   * Guards against starting twice; it is true only between a successful startLeScan and the next
   * stop.
   */
  private boolean scanning;
  
  public LegacyBleScanner(Context context, ScanStrategy.ScanListener callback)
  {
    this.context = context;
    Preconditions.checkNotNull(context, "context == null");
    this.listener = Preconditions.checkNotNull(callback, "callback == null");
    // Checked first, so devices without LE hardware never query the Bluetooth service.
    if (!context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))
    {
      this.adapter = null;
      this.leCallback = null;
      return;
    }
    
    BluetoothManager btManager = (BluetoothManager)context.getSystemService("bluetooth");
    if (btManager != null)
    {
      this.adapter = btManager.getAdapter();
      this.leCallback = new LegacyBleScanner.LeScanForwarder();
    }
    else
    {
      this.adapter = null;
      this.leCallback = null;
    }
  }

  @Override
  public void applySettings(ScanPeriods scanPeriods, boolean inBackground, boolean inAnyRegion) {

  }

  @Override
  public void setFilters(FilterSet filterSet) {

  }

  @Override
  public boolean start() {
    boolean startedScanning = false;
    if (!this.scanning)
    {
      if (this.adapter == null)
      {
        Logger.debug("No bluetooth adapter on this device, not starting scanning.");
      }
      else if (this.adapter.getState() != BluetoothAdapter.STATE_ON)
      {
        Logger.debug("Bluetooth is off, not starting scanning");
      }
      else if (!this.adapter.isEnabled())
      {
        Logger.debug("Bluetooth is disabled, not starting scanning");
      }
      else
      {
        // Reached only when the adapter reports STATE_ON and isEnabled is true.
        boolean result = this.adapter.startLeScan(this.leCallback);
        if (!result)
        {
          Logger.error("Bluetooth adapter did not start le scan");
          // A refused scan reaches the listener with the generic code -1, and start returns false.
          this.listener.onScanError(-1);
        }
        else
        {
          this.scanning = true;
          startedScanning = true;
        }
      }
    }
    return startedScanning;
  }
  
  @Override
  public void stop() {
    try {
      // Cleared before calling the adapter, so the scanner counts as stopped even if stopLeScan
      // throws.
      this.scanning = false;
      if (this.adapter != null) {
        this.adapter.stopLeScan(this.leCallback);
      }
    } catch (Exception ex) {
      Logger.error("BluetoothAdapter throws unexpected exception", ex);
    }
  }
  
  @Override
  public void release()
  {
    stop();
  }
  
  @Override
  public void flush() {}
  
  private class LeScanForwarder
    implements BluetoothAdapter.LeScanCallback
  {
    private LeScanForwarder() {}
    
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] rawScanRecord)
    {
      // The timestamp is taken when the callback runs, measured from boot like the result
      // timestamps of the Lollipop scanner.
      LegacyBleScanner.this.listener.onDeviceFound(device, rssi, AdvertisementData.parse(rawScanRecord), SystemClock.elapsedRealtime());
    }
  }
}
