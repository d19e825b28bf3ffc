/*
 * Runs a Bluetooth scan in alternating active and pause periods, timed entirely by system alarms
 * from the service's broadcast receiver. start moves the private state from INITIALIZED to
 * SCANNING. Each later alarm either flips SCANNING to WAITING, stopping the scanner and reporting
 * a tick, or flips WAITING back to SCANNING. Alarm work is posted to the scan handler, so
 * alarm-driven state changes happen on that handler's thread. stopScanning and release return the
 * state to INITIALIZED, after which alarms are ignored.
 */
package com.estimote.sdk.service.scan;

import android.content.Context;

import com.estimote.sdk.service.BeaconService;
import com.estimote.sdk.service.scan.ScanStrategy.ScanListener;
import com.estimote.sdk.service.internal.ScanHandler;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;

public class AlarmScanStrategy
  implements ScanStrategy
{
  private final Context context;
  private final BeaconScanner scanner;
  private final ScanHandler handler;
  private final ScanListener listener;
  private ScanPeriods scanPeriods;
  private State state;
  
  public AlarmScanStrategy(Context context, ScanHandler scanHandler, ScanPeriods scanPeriods, BeaconScanner scanner, ScanListener callback)
  {
    this.handler = Preconditions.checkNotNull(scanHandler, "handler == null");
    this.context = Preconditions.checkNotNull(context, "context == null");
    this.scanPeriods = Preconditions.checkNotNull(scanPeriods, "scanPeriods == null");
    this.listener = Preconditions.checkNotNull(callback, "callback != null");
    this.scanner = scanner;
    this.state = State.INITIALIZED;
  }
  
  @Override
  public void onAlarm(final ScanStrategy.AlarmType alarmType)
  {
    // Alarms that arrive before start or after a stop are dropped, so a late alarm cannot restart
    // scanning.
    if (this.state == State.INITIALIZED) {
      return;
    }
    this.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (AlarmScanStrategy.this.state == AlarmScanStrategy.State.SCANNING)
        {
          AlarmScanStrategy.this.stopScanning();
          AlarmScanStrategy.this.listener.onTick();
          AlarmScanStrategy.this.state = AlarmScanStrategy.State.WAITING;
          // With no pause period this calls onAlarm again, which posts a second task; that task
          // finds the state WAITING and restarts the scan at once.
          if (AlarmScanStrategy.this.scanPeriods.pauseMillis == 0L) {
            AlarmScanStrategy.this.onAlarm(alarmType);
          } else {
            BeaconService.ScanAlarmBroadcastReceiver.scheduleAlarm(AlarmScanStrategy.this.context, AlarmScanStrategy.this.scanPeriods.pauseMillis);
          }
        }
        else if (AlarmScanStrategy.this.state == AlarmScanStrategy.State.WAITING)
        {
          AlarmScanStrategy.this.start();
        }
      }
    });
  }
  
  @Override
  public void applySettings(ScanPeriods newPeriods, ScanStrategy.ScanMode mode) {
    // The pending alarm is rescheduled only when both the active and the pause period differ;
    // otherwise the new periods take effect from the next alarm.
    if ((this.scanPeriods.activeMillis != newPeriods.activeMillis) && (this.scanPeriods.pauseMillis != newPeriods.pauseMillis)) {
      BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(this.context);
      if (this.state == State.SCANNING) {
        BeaconService.ScanAlarmBroadcastReceiver.scheduleAlarm(this.context, newPeriods.activeMillis);
      } else if (this.state == State.WAITING) {
        BeaconService.ScanAlarmBroadcastReceiver.scheduleAlarm(this.context, newPeriods.pauseMillis);
      }
    }
    this.scanPeriods = newPeriods;
  }
  
  @Override
  public boolean start()
  {
    boolean started = true;
    if (this.state != State.SCANNING)
    {
      // The alarm is scheduled before the scanner starts. If the scanner fails, the state is left
      // unchanged, so from WAITING the next alarm retries start.
      BeaconService.ScanAlarmBroadcastReceiver.scheduleAlarm(this.context, this.scanPeriods.activeMillis);
      if (!this.scanner.start())
      {
        Logger.debug("Could not start Bluetooth scanning");
        started = false;
      }
      else {
        this.state = State.SCANNING;
      }
    }
    return started;
  }
  
  @Override
  public void stopScanning() {
    if (this.state == State.INITIALIZED) {
      return;
    }
    BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(this.context);
    // The state is reset before the scanner stops, so any alarm task already queued finds
    // INITIALIZED and does nothing.
    this.state = State.INITIALIZED;
    this.scanner.stop();
  }
  
  @Override
  public void release() {
    BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(this.context);
    this.state = State.INITIALIZED;
    this.scanner.release();
  }
  
  private static enum State {
    INITIALIZED, 
    SCANNING, 
    WAITING;
    
    private State() {}
  }
}
