/*
 * Shows a progress bar while it decides whether museum content must be downloaded, then hands off
 * to the home screen. ConnectionCheckTask runs the checks off the main thread: the first-run flag,
 * the active network, the local rows and the server's update date. It reports progress up to 70,
 * and its result goes to handleCheckResult, which on a first run with no connection shows a
 * quit-only dialog and otherwise calls continueLoading. continueLoading either opens HomeActivity
 * or starts DataSyncTask, which takes the bar to 100, records the first-run and last-sync
 * preferences, logs the sync time to analytics and then opens HomeActivity. The app-wide
 * preferences carry this state between launches.
 */
package edu.ku.spencer.spencertourapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import edu.ku.spencer.spencertourapp.data.model.ArtObject;
import edu.ku.spencer.spencertourapp.data.model.Exhibition;
import edu.ku.spencer.spencertourapp.data.sync.ContentSyncTask;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;
import edu.ku.spencer.spencertourapp.home.HomeActivity;
import edu.ku.spencer.spencertourapp.ui.base.BaseTrackedActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class LoadingActivity extends BaseTrackedActivity {
    /**
     * Its range is 0 to 100, and both tasks write their progress values straight into it.
     */
    protected ProgressBar progressBar;
    /**
     * Static, so it stays reachable after this activity finishes; each connection check overwrites
     * it with a new listener.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

    @Override
    protected String getScreenName() {
        return "Loading Activity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.loading_activity;
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The max is set only if the view was found; startConnectionCheck then resets the bar to 0
        // and starts the background check.
        this.progressBar = (ProgressBar) this.findViewById(R.id.loadingProgress);
        if (this.progressBar != null) {
            this.progressBar.setMax(100);
        }
        this.startConnectionCheck();
    }

    /**
     * Asks whether to join the visitor network unless the user opted out through
     * KU_SPENCER_WIFI_NAG, in which case loading continues at once. dataSyncNeeded is passed on
     * unchanged to whichever path follows.
     */
    private void showWifiDialog(final boolean dataSyncNeeded, final String message) {
        final SharedPreferences prefs = App.getAppPreferences(this);
        if (!prefs.getBoolean("KU_SPENCER_WIFI_NAG", false)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the user must press Connect or Skip, and both carry
            // dataSyncNeeded on to continueLoading.
            builder.setCancelable(false);

            final View dialogView = View.inflate(this, R.layout.checkbox, null);
            final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkbox);
            checkBox.setText(R.string.wifiNagOptOut);
            // The opt-out is saved as soon as the box is toggled, whichever button is pressed
            // next, and it takes effect on later launches.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    final SharedPreferences prefs = App.getAppPreferences(LoadingActivity.this);
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("KU_SPENCER_WIFI_NAG", isChecked);
                    editor.apply();
                }
            });

            builder.setMessage(message);
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.connect, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    LoadingActivity.this.connectToGuestWifi(dataSyncNeeded);
                }
            });
            builder.setNeutralButton(R.string.skip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    LoadingActivity.this.continueLoading(dataSyncNeeded);
                }
            });

            builder.show();
        } else {
            this.continueLoading(dataSyncNeeded);
        }
    }

    /**
     * Adds an open network (no key management) for the visitor SSID, then finds the saved entry
     * with that SSID to get its network id and switches to it. Loading continues straight away;
     * nothing here waits for the new connection to come up.
     */
    private void connectToGuestWifi(final boolean dataSyncNeeded) {
        final WifiConfiguration wifiConfiguration = new WifiConfiguration();
        final String networkSsid = "VISITORWIRELESS";

        // WifiConfiguration holds a plain-text SSID wrapped in double quotes, and the lookup below
        // compares against the same quoted form.
        wifiConfiguration.SSID = "\"" + networkSsid + "\"";
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        final WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.addNetwork(wifiConfiguration);
        // The id is taken from the first configured network whose SSID matches, not from
        // addNetwork's return value, and the loop stops there.
        for (final WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            if (config.SSID != null && config.SSID.equals("\"" + networkSsid + "\"")) {
                wifiManager.disconnect();
                // Passing true to enableNetwork disables the other saved networks so the device
                // attaches to this one; disconnect and reconnect make it switch now.
                wifiManager.enableNetwork(config.networkId, true);
                wifiManager.reconnect();
                break;
            }
        }
        this.continueLoading(dataSyncNeeded);
    }

    /**
     * All the check paths meet here: with no pending sync the home screen opens now, otherwise
     * DataSyncTask downloads first and opens it when done.
     */
    private void continueLoading(final boolean dataSyncNeeded) {
        if (!dataSyncNeeded) {
            this.openHomeActivity();
        } else {
            new DataSyncTask().execute();
        }
    }

    private void startConnectionCheck() {
        // Progress restarts at 0; the check task then reports 15, 30, 45, 65 and 70, and
        // DataSyncTask carries it on to 100.
        this.progressBar.setProgress(0);
        new ConnectionCheckTask().execute();
    }

    /**
     * Called from handleCheckResult only on a first run with no connection. It is not cancelable,
     * and its one button ends the process through System.exit.
     */
    private void showNoConnectionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        builder.setMessage("A connection is required to retrieve museum information. Please connect to a local wifi network or other wireless data network.");

        builder.setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                System.exit(0);
            }
        });

        builder.show();
    }

    /**
     * Returns true when either the exhibition table or the art-object table has at least one row,
     * and a null cursor counts as empty. For example, 0 exhibitions and 3 art objects give true.
     * Each cursor is closed after counting. Both the background check and DataSyncTask's result
     * handler use it.
     */
    private boolean hasLocalData() {
        boolean hasData = false;
        final Exhibition exhibition = new Exhibition();
        final Cursor exhibitions = this.getContentResolver().query(exhibition.getUri(), exhibition.getProjection(), null, null, null);
        if (exhibitions != null) {
            hasData |= exhibitions.getCount() > 0;
            exhibitions.close();
        }

        final ArtObject artObject = new ArtObject();
        final Cursor artObjects = this.getContentResolver().query(artObject.getUri(), artObject.getProjection(), null, null, null);
        if (artObjects != null) {
            hasData |= artObjects.getCount() > 0;
            artObjects.close();
        }

        return hasData;
    }

    private void openHomeActivity() {
        final Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP removes any activities above an existing HomeActivity, and finish removes this
        // screen, so Back does not return to loading.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * ContentSyncTask does the sync work; this subclass times it, mirrors its progress on the bar
     * and decides what happens afterwards.
     */
    private class DataSyncTask extends ContentSyncTask {
        private long startTime;

        DataSyncTask() {
            super(LoadingActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This is the start of the interval sent to analytics as the sync duration in
            // milliseconds.
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            // Only the first value is used, as a position from 0 to 100.
            LoadingActivity.this.progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            LoadingActivity.this.progressBar.setProgress(100);
            // Going on is judged by whether local rows exist, not by the task result, so a failed
            // sync over existing data still opens the home screen.
            if (!hasLocalData()) {
                // With no rows even after the sync, the only option offered is Quit.
                final AlertDialog.Builder builder = new AlertDialog.Builder(LoadingActivity.this);
                builder.setCancelable(false);
                builder.setMessage("The application was load the web database. Please try again.");

                builder.setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        System.exit(0);
                    }
                });

                builder.show();
            } else {
                final SharedPreferences.Editor editor = App.getAppPreferences(LoadingActivity.this).edit();
                // Clearing the first-run flag means later checks no longer force a sync or require
                // a connection.
                editor.putBoolean("KU_SPENCER_FIRST_RUN", false);
                // Stores the sync time so it can be compared with the server's date on the next
                // launch; a failed sync (null result) keeps the old time, so the next launch retries.
                if (result != null) {
                    editor.putLong("KU_SPENCER_LAST_SERVER_SYNC", System.currentTimeMillis());
                }
                editor.apply();

                // Milliseconds from onPreExecute to here, including the hasLocalData queries.
                final long timeTaken = System.currentTimeMillis() - this.startTime;

                // Google Analytics, time taken to sync database.
                final Tracker tracker = ((App) getApplication()).getTracker();
                final HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
                // The duration in milliseconds is sent as the event's long value.
                event.setCategory("Database Sync").setAction("Database Sync").setValue(timeTaken);
                tracker.send(event.build());

                LoadingActivity.this.openHomeActivity();
            }
        }
    }

    /**
     * Runs the checks on a background thread and hands dataSyncNeeded to handleCheckResult.
     * firstRun, connected and onWifi are written during doInBackground and read in onPostExecute
     * after it finishes.
     */
    private class ConnectionCheckTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * connected ends up meaning "has any active connection" and onWifi means "active network is
         * Wi-Fi".
         */
        private boolean connected = true;
        private boolean onWifi = true;
        /**
         * Set only while KU_SPENCER_FIRST_RUN is true or absent; it makes handleCheckResult
         * require a connection and always sync.
         */
        private boolean firstRun = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds dataSyncNeeded step by step. It is true on a first run, true when neither content
         * table has rows, and otherwise true when the server reports a date later than the stored
         * last sync. Each step publishes progress for the bar.
         */
        protected Boolean checkConnectionAndData(final Void... params) {
            final SharedPreferences prefs = App.getAppPreferences(LoadingActivity.this);

            boolean dataSyncNeeded = false;

            // An absent preference reads as true, so a fresh install counts as a first run.
            if (prefs.getBoolean("KU_SPENCER_FIRST_RUN", true)) {
                this.firstRun = dataSyncNeeded = true;
            }

            this.publishProgress(15);

            final NetworkInfo networkInfo = ((ConnectivityManager) LoadingActivity.this.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            this.connected = this.onWifi = networkInfo != null && networkInfo.isConnectedOrConnecting();
            this.onWifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

            this.publishProgress(30);

            if (!hasLocalData()) {
                dataSyncNeeded = true;
            }

            this.publishProgress(45);

            // The network request is made only when no earlier step has already decided on a sync.
            if (!dataSyncNeeded) {
                JSONObject result = null;
                try {
                    result = RemoteApi.fetchJson(new URL(RemoteApi.checkUrl()));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // A null fetch result, or a malformed URL, leaves dataSyncNeeded false, so loading
                // goes on with the local data.
                if (result != null) {
                    final String date = result.optString("date");
                    final Calendar remoteDate = Calendar.getInstance();
                    long remoteTime = System.currentTimeMillis();
                    // With no stored sync time, the default equals remoteTime's starting value, so
                    // a sync is triggered only if a server date parses to a later time.
                    final long lastServerSync = prefs.getLong("KU_SPENCER_LAST_SERVER_SYNC", remoteTime);
                    try {
                        // Non-letter characters in the pattern are matched literally, so the
                        // fraction must be six zeros. The date is read in the device's default
                        // time zone, and on ParseException remoteTime keeps the current time.
                        remoteDate.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000000").parse(date));
                        remoteTime = remoteDate.getTimeInMillis();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Example: with the last sync stored at time T, a server date of T plus 5
                    // minutes makes remoteTime greater, so a sync runs, while a date at or before
                    // T does not. After a parse failure remoteTime is the current time, which is
                    // normally later than a T stored on an earlier launch.
                    if (remoteTime > lastServerSync) {
                        dataSyncNeeded = true;
                    }
                }
            }

            this.publishProgress(65);

            // A new listener is registered on each check, and applies the analytics opt-out and
            // anonymize preferences when they change. The preferences hold listeners only weakly,
            // so trackingListener keeps it.
            prefs.registerOnSharedPreferenceChangeListener(trackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
                    if (key.equals("KU_SPENCER_TRACKING_PREF")) {
                        GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(sharedPreferences.getBoolean(key, false));
                    } else if (key.equals("KU_SPENCER_TRACKING_ANON")) {
                        ((App) getApplication()).getTracker().setAnonymizeIp(sharedPreferences.getBoolean(key, false));
                    }
                }
            });

            this.publishProgress(70);

            return dataSyncNeeded;
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            return checkConnectionAndData(params);
        }

        /**
         * On a first run, going on requires an active connection and always syncs; otherwise the
         * value from the check decides whether continueLoading syncs.
         */
        protected void handleCheckResult(final Boolean dataSyncNeeded) {
            super.onPostExecute(dataSyncNeeded);

            if (this.firstRun) {
                if (!this.connected) {
                    showNoConnectionDialog();
                } else {
                    continueLoading(true);
                }
            } else {
                this.connected = this.onWifi = true;

                if (!this.connected) {
                    showWifiDialog(dataSyncNeeded, "Unable to confirm network connection. Connect to Visitor Wireless?");
                } else if (!this.onWifi) {
                    showWifiDialog(dataSyncNeeded, "Media may load slowly, would you like to connect to Visitor Wireless?");
                } else {
                    continueLoading(dataSyncNeeded);
                }
            }
        }

        @Override
        protected void onPostExecute(final Boolean dataSyncNeeded) {
            // Runs on the main thread, which the dialogs and startActivity calls reached from
            // handleCheckResult need.
            handleCheckResult(dataSyncNeeded);
        }

        @Override
        protected void onProgressUpdate(final Integer... progress) {
            // Receives the values from publishProgress on the main thread.
            LoadingActivity.this.progressBar.setProgress(progress[0]);
        }
    }
}
