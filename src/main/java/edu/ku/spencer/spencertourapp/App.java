/*
 * Keeps the running Application in a static field set by onCreate, so getInstance returns null
 * before then. It opens the app's private preferences under one fixed name, and builds the
 * analytics Tracker from global_tracker once, on first request.
 */
package edu.ku.spencer.spencertourapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class App extends Application {
    private static App instance = null;

    private Tracker tracker = null;

    public static SharedPreferences getAppPreferences(final Context context) {
        return context.getSharedPreferences("KU_SPENCER_SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two first calls cannot each build their own Tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
