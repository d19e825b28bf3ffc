/*
 * Cycles a Bluetooth scanner between active and pause periods. In foreground mode each step is
 * timed with handler callbacks; otherwise system alarms are used. The scan mode stays null until
 * applySettings sets it, and until then all timing uses system alarms. onAlarm posts its work to
 * the scan handler, where the state flips between SCANNING and WAITING and the next step is
 * scheduled through scheduleAlarm; cancelAlarm undoes that on settings changes, stop and release.
 * When handlerBased is set and the mode is BACKGROUND, the scanner is never paused, and the alarm
 * only restarts a scan that has run too long.
 */
package com.estimote.sdk.service.scan;

import android.content.Context;
import android.os.SystemClock;

import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.log.Logger;
import com.estimote.sdk.service.BeaconService;
import com.estimote.sdk.service.internal.ScanHandler;

public class HandlerScanStrategy
  implements ScanStrategy
{
  private final Context context;
  private final BeaconScanner scanner;
  private final ScanHandler handler;
  private final ScanStrategy.ScanListener listener;
  private final boolean handlerBased;
  private ScanPeriods scanPeriods;
  private ScanStrategy.ScanMode scanMode;
  /**
   * Starts at -1, so the first foreground call always schedules the system alarm, since elapsed
   * time minus a zero delay exceeds -1.
   */
  private long lastAlarmAt = -1L;
  private long lastAlarmDelay = 0L;
  /**
   * Set by start and by the background restart, and read only by the background watchdog in
   * onAlarm.
   */
  private long scanStartedAt;
  private State state;
  private Runnable restartRunnable;





  public HandlerScanStrategy(Context context, ScanHandler scanHandler,
                                   ScanPeriods scanPeriods, BeaconScanner scanner,
                                   boolean handlerBased, ScanStrategy.ScanListener listener) {
    this.handler = Preconditions.checkNotNull(scanHandler,
                                                            "handler == null");
    this.context = Preconditions.checkNotNull(context, "context == null");
    this.scanPeriods = Preconditions.checkNotNull(scanPeriods,
                                                                "scanPeriods == null");
    this.listener = Preconditions.checkNotNull(listener,
                                                                           "callback != null");
    this.scanner = scanner;
    this.handlerBased = handlerBased;
    setState(State.INITIALIZED);
  }
  
  // In foreground mode a handler drives the cycle; a system alarm is kept as a backup.
  private void scheduleAlarm(Context context, long delayMillis) {
    if (this.scanMode == ScanStrategy.ScanMode.FOREGROUND)
    {
      this.restartRunnable = new Runnable()
      {
        @Override
        public void run()
        {
          HandlerScanStrategy.this.onAlarm(ScanStrategy.AlarmType.HANDLER_ALARM);
        }
      };
      this.handler.postDelayed(this.restartRunnable, delayMillis);
      // The system alarm is renewed only after the previous delay has passed. Its delay is four
      // full cycles capped at ten seconds: active 1000 ms and pause 500 ms give 6000 ms, while
      // active 2000 ms and pause 1000 ms give 12000 ms, cut to 10000 ms.
      if ((this.lastAlarmAt == 0L) || 
        (SystemClock.elapsedRealtime() - this.lastAlarmDelay > this.lastAlarmAt))
      {
        this.lastAlarmAt = SystemClock.elapsedRealtime();
        this.lastAlarmDelay = Math.min((this.scanPeriods.activeMillis + this.scanPeriods.pauseMillis) * 4L, 10000L);
        

        BeaconService.ScanAlarmBroadcastReceiver.scheduleAlarm(context, this.lastAlarmDelay);
      }
    }
    else
    {
      BeaconService.ScanAlarmBroadcastReceiver.scheduleAlarm(context, delayMillis);
    }
  }
  
  private void cancelAlarm(Context context, ScanPeriods newPeriods)
  {
    if (this.scanMode == ScanStrategy.ScanMode.FOREGROUND) {
      this.handler.removeCallbacks(this.restartRunnable);
    } else if (((this.scanPeriods.activeMillis != newPeriods.activeMillis) && (this.state == State.SCANNING)) || (this.state == State.INITIALIZED))
    {
      // In background mode the system alarm is cancelled only when stopping (state INITIALIZED) or
      // when the active period changes during a scan; an alarm set during WAITING is kept.
      BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);
    }
  }
  
  private void setState(State state) {
    this.state = state;
  }
  
  @Override
  public void onAlarm(final ScanStrategy.AlarmType alarmType)
  {
    // In foreground mode only HANDLER_ALARM callbacks advance the cycle; system alarms return
    // here.
    if ((this.state == State.INITIALIZED) || (alarmType == ScanStrategy.AlarmType.SYSTEM_ALARM) && (this.scanMode == ScanStrategy.ScanMode.FOREGROUND)) {
      return;
    }
    this.handler.post(new Runnable()
    {
      @Override
      public void run() {
        // Watchdog example: with active 10000 ms and pause 0 ms, the scanner is stopped and
        // restarted once a scan has run more than 17000 ms, which also resets scanStartedAt and
        // reports a tick.
        if ((HandlerScanStrategy.this.handlerBased) && 
          (HandlerScanStrategy.this.scanMode == ScanStrategy.ScanMode.BACKGROUND)) { if ((HandlerScanStrategy.this.state == HandlerScanStrategy.State.SCANNING) && (HandlerScanStrategy.this.scanStartedAt != -1L) && 
            
            (SystemClock.elapsedRealtime() - HandlerScanStrategy.this.scanStartedAt > HandlerScanStrategy.this.scanPeriods.activeMillis + HandlerScanStrategy.this.scanPeriods.pauseMillis + 7000L))
          {

            HandlerScanStrategy.this.scanner.stop();
            HandlerScanStrategy.this.scanner.start();
            HandlerScanStrategy.this.scanStartedAt = SystemClock.elapsedRealtime();
            HandlerScanStrategy.this.listener.onTick();
          }
          
          // The next check is scheduled one active period ahead whether or not a restart happened,
          // and regardless of state.
          HandlerScanStrategy.this.scheduleAlarm(HandlerScanStrategy.this.context, HandlerScanStrategy.this.scanPeriods.activeMillis);
        } else if (HandlerScanStrategy.this.state == HandlerScanStrategy.State.SCANNING)
        {
          HandlerScanStrategy.this.listener.onTick();
          // With no pause period the scanner keeps running, and only the tick and the next
          // active-period alarm occur.
          if (HandlerScanStrategy.this.scanPeriods.pauseMillis != 0L)
          {
            HandlerScanStrategy.this.scanner.stop();
            HandlerScanStrategy.this.setState(HandlerScanStrategy.State.WAITING);
            HandlerScanStrategy.this.scheduleAlarm(HandlerScanStrategy.this.context, HandlerScanStrategy.this.scanPeriods.pauseMillis);
          }
          else
          {
            HandlerScanStrategy.this.scheduleAlarm(HandlerScanStrategy.this.context, HandlerScanStrategy.this.scanPeriods.activeMillis);
          }
        }
        else if (HandlerScanStrategy.this.state == HandlerScanStrategy.State.WAITING)
        {
          HandlerScanStrategy.this.scanner.start();
          HandlerScanStrategy.this.setState(HandlerScanStrategy.State.SCANNING);
          HandlerScanStrategy.this.scheduleAlarm(HandlerScanStrategy.this.context, HandlerScanStrategy.this.scanPeriods.activeMillis);
        }
      }
    });
  }
  
  @Override
  public void applySettings(ScanPeriods newPeriods, ScanStrategy.ScanMode mode) {
    // Nothing happens when neither the periods (compared by equals) nor the mode changed.
    if (!newPeriods.equals(this.scanPeriods) || (mode != this.scanMode)) {
      if ((this.state == State.SCANNING) || (this.state == State.WAITING))
      {
        // cancelAlarm runs before the mode is updated, so it removes the handler callback or
        // system alarm of the old mode. The cycle then continues with an alarm one new active
        // period ahead, whatever the current state.
        cancelAlarm(this.context, newPeriods);
        
        this.scanMode = mode;
        scheduleAlarm(this.context, newPeriods.activeMillis);
      } else {
        this.scanMode = mode;
      }
      this.scanPeriods = newPeriods;
    }
  }
  
  @Override
  public synchronized boolean start()
  {
    boolean started = true;
    // WAITING also counts as started, so calling start during a pause does not begin an extra
    // scan.
    if ((this.state != State.SCANNING) && (this.state != State.WAITING))
    {
      if (!this.scanner.start())
      {
        Logger.debug("Could not start Bluetooth scanning");
        started = false;
      }
      else
      {
        // If applySettings has not set a mode yet, scheduleAlarm falls through to a system alarm.
        scheduleAlarm(this.context, this.scanPeriods.activeMillis);
        this.scanStartedAt = SystemClock.elapsedRealtime();
        setState(State.SCANNING);
      }
    }
    return started;
  }
  
  @Override
  public synchronized void stopScanning() {
    if (this.state == State.INITIALIZED) {
      return;
    }
    // The state is set to INITIALIZED before cancelAlarm, so in background mode cancelAlarm's
    // condition holds and the system alarm is cancelled.
    setState(State.INITIALIZED);
    cancelAlarm(this.context, this.scanPeriods);
    this.scanner.stop();
  }
  
  @Override
  public synchronized void release() {
    // Unlike stopScanning, this runs even when already INITIALIZED, and it releases the scanner
    // instead of only stopping it.
    setState(State.INITIALIZED);
    cancelAlarm(this.context, this.scanPeriods);
    this.scanner.release();
  }
  
  private static enum State {
    INITIALIZED, 
    SCANNING, 
    WAITING;
    
    private State() {}
  }
}
