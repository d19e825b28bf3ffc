/*
 * Schedules periodic BLE scans by moving a BeaconScanner through three states: INITIALIZED,
 * SCANNING and WAITING. start() starts the scanner and arms the first alarm. In foreground mode
 * alarms are handler runnables that call onAlarm, backed up by a system alarm; in background mode
 * they are system alarms set through BeaconService.ScanAlarmBroadcastReceiver. onAlarm alternates
 * between scanning and waiting and arms the next alarm, except in continuous mode, where it only
 * checks for a stuck scan. stopScanning and release return to INITIALIZED, which makes any later
 * alarm a no-op.
 */
package com.estimote.sdk.service.scan;

import android.content.Context;
import android.os.SystemClock;

import com.estimote.sdk.service.BeaconService;
import com.estimote.sdk.service.scan.ScanHandler;
import com.estimote.sdk.service.scan.ScanStrategy.AlarmType;
import com.estimote.sdk.service.scan.ScanStrategy.ScanListener;
import com.estimote.sdk.service.scan.ScanStrategy.ScanMode;
import com.estimote.sdk.util.Preconditions;
import com.estimote.sdk.util.logging.Logger;

/**
 * Class that schedules periodic BLE scans.
 */
public class BeaconScheduler implements ScanStrategy {

    /**
     * Caps the backup system alarm delay, min((scanTime + waitTime) * 4, 10000): a 1000/0 ms
     * period gives 4000 ms, and a 2000/1000 ms period gives 12000, capped to 10000.
     */
    private static final long MAX_SYSTEM_ALARM_CHECK_PERIOD_MS = 10000L;

    private ScanMode scanMode;

    private final ScanHandler handler;

    /**
     * Specifies the current state for Scheduler.
     */
    private enum State {
        /**
         * Scheduler is inactive.
         */
        INITIALIZED,

        /**
         * Scheduler initiated a scan and is waiting for results.
         */
        SCANNING,

        /**
         * Scheduler is waiting for next scan.
         */
        WAITING
    }

    private final boolean continuous;
    private long scanStartTime;
    /**
     * Starts at -1 with alarmDelay 0, so the first foreground schedule always arms the backup
     * alarm, because elapsed time minus 0 exceeds -1.
     */
    private long lastAlarmSetTime = -1L;
    private long alarmDelay = 0L;
    private final BeaconScanner scanner;
    private State state;
    private ScanPeriods scanPeriods;
    private final ScanListener callback;
    private final Context context;
    /**
     * Holds the most recent handler runnable, which is the only one cancelAlarm removes.
     */
    private Runnable pendingAlarm;

    public BeaconScheduler(Context context, ScanHandler handler, ScanPeriods scanPeriods, BeaconScanner scanner, boolean continuous, ScanListener callback) {
        this.handler = Preconditions.checkNotNull(handler, "handler == null");
        this.context = Preconditions.checkNotNull(context, "context == null");
        this.scanPeriods = Preconditions.checkNotNull(scanPeriods, "scanPeriods == null");
        this.callback = Preconditions.checkNotNull(callback, "callback != null");
        this.scanner = scanner;
        this.continuous = continuous;
        setState(State.INITIALIZED);
    }

    private void scheduleAlarm(Context context, long delay) {
        if (scanMode == ScanMode.FOREGROUND) {
            pendingAlarm = new Runnable() {
                @Override
                public void run() {
                    onAlarm(AlarmType.HANDLER_ALARM);
                }
            };
            handler.postDelayed(pendingAlarm, delay);

            // a system alarm backs up the handler alarm in case the handler is not run
            if (lastAlarmSetTime == 0 || (SystemClock.elapsedRealtime() - alarmDelay > lastAlarmSetTime)) {
                // The backup is re-armed only once its window has passed: with lastAlarmSetTime
                // 100000 and alarmDelay 10000, a call at 105000 skips it and a call at 111000
                // re-arms it.
                lastAlarmSetTime = SystemClock.elapsedRealtime();
                alarmDelay = Math.min((scanPeriods.scanTime + scanPeriods.waitTime) * 4, MAX_SYSTEM_ALARM_CHECK_PERIOD_MS);
                BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, alarmDelay);
            }
        } else {
            BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, delay);
        }
    }

    private void cancelAlarm(Context context, ScanPeriods newPeriods) {
        if (scanMode == ScanMode.FOREGROUND) {
            handler.removeCallbacks(pendingAlarm);
        } else if ((scanPeriods.scanTime != newPeriods.scanTime && state == State.SCANNING) || state == State.INITIALIZED) {
            // In background mode the system alarm is cancelled only after a stop (state already
            // INITIALIZED) or when the scan time changes while scanning.
            BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);
        }
    }

    private void setState(State state) {
        this.state = state;
    }

    private boolean isPeriodSafe(ScanPeriods scanPeriods) {
        // The check is strict: 5000 + 1000 = 6000 ms is not safe. When a period is not safe,
        // onAlarm keeps the scanner running instead of stopping and restarting it.
        return (scanPeriods.scanTime + scanPeriods.waitTime) > 6000L;
    }

    private ScanPeriods clampScanPeriod(ScanPeriods scanPeriods) {
        if (!isPeriodSafe(scanPeriods)) {
            Logger.info("Scan period is too short for Android Nougat. Changed scan time to 6000 ms, and wait time to " + scanPeriods.waitTime + " ms. Nougat allows only max 5 possible scan start/stops per 30s.");

            // Only the scan time is replaced. A 1000/0 period becomes 6000/0, which is still not
            // safe, so the scanner is never stopped, while 1000/500 becomes 6500/500, which is
            // safe.
            scanPeriods = new ScanPeriods(6000L, scanPeriods.waitTime);
        }
        return scanPeriods;
    }

    /**
     * This method controls scan periods.
     */
    @Override
    public void onAlarm(final AlarmType type) {
        // Ignores alarms once stopped, and ignores system alarms in foreground mode, where handler
        // alarms drive the cycle.
        if (state != State.INITIALIZED && !(type == AlarmType.SYSTEM_ALARM && scanMode == ScanMode.FOREGROUND)) {
            Logger.debug("Scheduler received alarm tick. Type = " + type);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Continuous mode never stops the scanner and keeps the current state. It
                    // re-arms every scanTime and only flushes a scan that has run too long.
                    if (continuous) {
                        // check if scanning is started for more than scan period + wait period
                        // + 7 seconds. If so, then we have to force it to clear
                        if (state == State.SCANNING && scanStartTime != -1 && (SystemClock.elapsedRealtime() - scanStartTime) > (scanPeriods.scanTime + scanPeriods.waitTime + 7000)) {
                            // The scan counts as stuck after scanTime + waitTime + 7000 ms, for
                            // example 8000 ms for 1000/0. The start time is then reset so the next
                            // check measures from this flush.
                            scanner.flush();

                            scanStartTime = SystemClock.elapsedRealtime();
                            callback.onTick();
                        }
                        scheduleAlarm(context, scanPeriods.scanTime);
                    } else if (state == State.SCANNING) {
                        callback.onTick();

                        // A zero waitTime means there is no waiting phase, so the scheduler stays
                        // in SCANNING and re-arms after scanTime.
                        if (scanPeriods.waitTime != 0) {
                            if (isPeriodSafe(scanPeriods)) {
                                Logger.info("Scheduler stopping scan");
                                scanner.stop();
                            }
                            setState(State.WAITING);
                            scheduleAlarm(context, scanPeriods.waitTime);
                        } else {
                            scheduleAlarm(context, scanPeriods.scanTime);
                        }
                    } else if (state == State.WAITING) {
                        if (isPeriodSafe(scanPeriods)) {
                            Logger.info("Scheduler starting scan");
                            scanner.start();
                        }
                        setState(State.SCANNING);
                        scheduleAlarm(context, scanPeriods.scanTime);
                    }
                }
            });

        }
    }

    /**
     * This method sets scan periods in scanner and if needed will schedule next scan.
     *
     * @param scanPeriods scan periods.
     * @param scanMode type of scan Background or Foreground.
     */
    @Override
    public void applySettings(ScanPeriods scanPeriods, ScanMode scanMode) {
        if (scanPeriods.equals(this.scanPeriods) && scanMode == this.scanMode) {
            return;
        }
        Logger.debug("Setting scan periods: " + scanPeriods.toString() + " new scan type = " + scanMode);

        if (scanMode == ScanMode.BACKGROUND) {
            // Only background periods are clamped; foreground periods are kept as given.
            scanPeriods = clampScanPeriod(scanPeriods);
        }

        if (state == State.SCANNING || state == State.WAITING) {
            // The cancel runs before scanMode is reassigned, so it targets the old mode's alarm,
            // and the schedule that follows uses the new mode.
            cancelAlarm(context, scanPeriods);
            this.scanMode = scanMode;
            scheduleAlarm(context, scanPeriods.scanTime);
        } else {
            this.scanMode = scanMode;
        }
        this.scanPeriods = scanPeriods;
    }

    /**
     * Starts the scanner and schedules the first alarm.
     *
     * @return False if the scanner could not be started, true otherwise.
     */
    @Override
    public synchronized boolean start() {
        if (state == State.SCANNING || state == State.WAITING) {
            return true;
        }
        // If the scanner fails to start, the state stays INITIALIZED and no alarm is armed.
        if (scanner.start()) {
            scheduleAlarm(context, scanPeriods.scanTime);
            // Reset only here and after a flush; this is the base for the stuck-scan check in
            // onAlarm.
            scanStartTime = SystemClock.elapsedRealtime();
            setState(State.SCANNING);
            return true;
        } else {
            Logger.debug("Could not start Bluetooth scanning");
            return false;
        }
    }

    /**
     * This method indicates that we must stop scan and not schedule any new tasks.
     */
    @Override
    public synchronized void stopScanning() {
        if (state == State.INITIALIZED) {
            return;
        }
        // The state must be set before cancelAlarm, so the background branch sees INITIALIZED and
        // cancels the system alarm.
        setState(State.INITIALIZED);
        cancelAlarm(context, scanPeriods);
        scanner.stop();
    }

    @Override
    public synchronized void release() {
        // Runs even when already stopped, and releases the scanner rather than only stopping it.
        setState(State.INITIALIZED);
        cancelAlarm(context, scanPeriods);
        scanner.release();
    }
}
