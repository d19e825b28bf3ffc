/*
 * Runs the app from loading through home, search and an object family with analytics in dry-run
 * mode, and checks the logged hit for each step. Each check polls the log until one hit holds
 * every given part. The test then sets the two tracking preferences and checks the tracker's
 * anonymize-IP field and the app opt-out flag.
 */
package edu.ku.spencer.spencertourapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;

import edu.ku.spencer.spencertourapp.home.HomeActivity;
import edu.ku.spencer.spencertourapp.object.ArtObjectActivity;
import edu.ku.spencer.spencertourapp.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The tracker is Play services analytics itself; in dry-run mode it logs each hit it would send.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * The analytics instance is shared through the application, so dry run and opt-out are reset
     * after each test to keep them out of later tests.
     */
    @After
    public void restoreAnalytics() {
        GoogleAnalytics.getInstance(app).setAppOptOut(false);
        GoogleAnalytics.getInstance(app).setDryRun(false);
    }

    @Test
    public void screensSyncAndObjectPagesReportAndPreferencesApply() throws Exception {
        TestSupport.server();
        // Dry run is turned on before the first screen starts, so the loading screen's hits
        // already appear as dry-run log lines.
        GoogleAnalytics.getInstance(app).setDryRun(true);

        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitForHit("t=screenview", "cd=Loading Activity,");
        // The sync event must carry its category and action; "ev=" only asks that some value be
        // present.
        waitForHit("t=event", "ec=Database Sync,", "ea=Database Sync,", "ev=");
        final HomeActivity home = TestSupport.next(loading, HomeActivity.class);
        // The trailing comma ends the value, so "cd=Home," matches a screen named Home but not one
        // whose name only starts with it.
        waitForHit("t=screenview", "cd=Home,");
        home.findViewById(R.id.search).performClick();
        TestSupport.next(home, SearchActivity.class);
        waitForHit("t=screenview", "cd=Search,");

        final Intent objects = new Intent(app, ArtObjectActivity.class)
                .putExtra("COLLECTION_TITLE", "Search Results").putExtra("OBJECT_FAMILY", new long[] {1001, 1002});
        final ArtObjectActivity object = Robolectric.buildActivity(ArtObjectActivity.class, objects).setup().get();
        // Opening the family reports two screens: first the title passed as COLLECTION_TITLE, then
        // the object on the page shown first.
        waitForHit("t=screenview", "cd=Search Results,");
        waitForHit("t=screenview", "cd=1990.0012 -- River Bend,");
        ((ViewPager) object.findViewById(R.id.pager)).setCurrentItem(1);
        waitForHit("t=screenview", "cd=1985.0301 -- Prairie Morning,");

        // The preferences hold their listeners weakly: the loading screen's must outlive a GC.
        System.gc();
        App.getAppPreferences(app).edit().putBoolean("KU_SPENCER_TRACKING_ANON", true).commit();
        // commit() writes synchronously, so the preference listener has already set the tracker
        // field when it is read here.
        assertEquals("1", app.getTracker().get("&aip"));
        App.getAppPreferences(app).edit().putBoolean("KU_SPENCER_TRACKING_PREF", true).commit();
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());
    }

    private static List<String> hits() {
        final List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            if (item.msg.startsWith("Dry run enabled. Would have sent hit: ")) {
                // Only dry-run lines count; substring(38) drops that 38-character prefix and keeps
                // the hit's parameters.
                hits.add(item.msg.substring(38));
            }
        }
        return hits;
    }

    /**
     * Waits for a hit that holds all the parts.
     */
    private static void waitForHit(final String... parts) throws Exception {
        // The Callable re-reads the whole log on every call, so a hit logged before the wait began
        // still counts.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String hit : hits()) {
                    // All parts must occur within one hit; parts spread over two hits do not
                    // match.
                    boolean all = true;
                    for (String part : parts) {
                        all &= hit.contains(part);
                    }
                    if (all) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
