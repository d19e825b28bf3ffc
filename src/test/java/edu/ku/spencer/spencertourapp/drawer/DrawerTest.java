/*
 * Exercises the home screen's navigation drawer under Robolectric. Each sidebar entry and each
 * social-media tile must start its screen or a view intent and then let the drawer close. The
 * refresh entry must send the app back through LoadingActivity, so that content changed on the
 * content server reaches both the database and the new home screen. Tests sync content through
 * TestSupport before building HomeActivity. They drive the drawer with choose, which depends on
 * slide to advance the main looper and the drawer's scroller. Background work, such as image loads
 * and LoadingActivity finishing, is awaited by polling with TestSupport.waitFor.
 */
package edu.ku.spencer.spencertourapp.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.ku.spencer.spencertourapp.LoadingActivity;
import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.TestSupport;
import edu.ku.spencer.spencertourapp.beacon.BeaconActivity;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;
import edu.ku.spencer.spencertourapp.home.HomeActivity;
import edu.ku.spencer.spencertourapp.home.topics.map.MapTopicActivity;
import edu.ku.spencer.spencertourapp.search.SearchActivity;
import edu.ku.spencer.spencertourapp.survey.SurveyActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Test
    public void drawerEntriesAndSocialTilesOpenTheirScreensAndCloseTheDrawer() throws Exception {
        // Content is synced before HomeActivity is built, so that the home screen finds its rows
        // during setup.
        TestSupport.sync();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer);

        // entries and screens are parallel arrays: the entry at index i must start the screen at
        // the same index, so a new entry needs its screen added at the same position.
        final int[] entries = {R.id.sidebar_navigation_search, R.id.sidebar_navigation_maps,
                R.id.sidebar_navigation_beacons, R.id.sidebar_navigation_feedback};
        final Class<?>[] screens = {SearchActivity.class, MapTopicActivity.class, BeaconActivity.class, SurveyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            choose(drawer, home.findViewById(entries[i]));
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent started by its own tap.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        final RecyclerView tiles = (RecyclerView) home.findViewById(R.id.social_media_recycler);
        final String[] outlets = {"Facebook", "Instagram"};
        // Parallel to outlets and compared exactly, including the scheme, with the data string of
        // the view intent the tile starts.
        final String[] urls = {"https://www.facebook.com/example.museum", "http://www.instagram.com/example.museum"};
        for (int i = 0; i < outlets.length; i++) {
            // The tile list fills and loads its images asynchronously, so tile waits until
            // position i exists and has its background image before it is read or tapped.
            final View tile = tile(tiles, i);
            assertEquals(outlets[i], ((TextView) tile.findViewById(R.id.social_media_item)).getText().toString());
            choose(drawer, tile);
            final Intent browse = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals(urls[i], browse.getDataString());
        }
    }

    @Test
    public void refreshSyncsTheContentTheStandInNowServesAndReturnsHome() throws Exception {
        // Obtains the content server that LoadingActivity syncs from; later in the test it is
        // given a different content directory.
        TestSupport.server();
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Waiting until LoadingActivity is finishing means it has handed over to HomeActivity,
        // which the next line picks up.
        finished(loading);
        final HomeActivity home = TestSupport.next(loading, HomeActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.assignment).getVisibility());

        // The stand-in now serves a changed copy: no assignments, and exhibition 1 renamed.
        final File changed = Files.createTempDirectory("content").toFile();
        // last-changed.txt is copied unchanged; only data.json is rewritten, so the difference
        // between the two syncs lies in the data alone.
        Files.copy(new File(TestSupport.CONTENT, "last-changed.txt").toPath(), new File(changed, "last-changed.txt").toPath());
        // Parses the original data.json as UTF-8 JSON and edits it in place, so every other record
        // stays identical to the first sync.
        final JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(TestSupport.CONTENT, "data.json").toPath()), StandardCharsets.UTF_8));
        data.put("Assignment", new JSONArray());
        // The exhibition at array index 0 is the row later queried with exhibitionId 1; finding
        // the new title there proves the refresh replaced stored rows instead of keeping the old
        // ones.
        data.getJSONArray("Exhibition").getJSONObject(0).put("title", "Rivers and Rails");
        Files.write(new File(changed, "data.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // From here on, the server serves the edited copy, so the refresh below syncs the changed
        // data.
        TestSupport.server().setContentDir(changed);

        home.findViewById(R.id.sidebar_navigation_refresh).performClick();
        // The refresh entry finishes HomeActivity and starts LoadingActivity, which the next line
        // retrieves.
        assertTrue(home.isFinishing());
        final LoadingActivity again = TestSupport.next(home, LoadingActivity.class);
        finished(again);
        final HomeActivity after = TestSupport.next(again, HomeActivity.class);
        // With the Assignment array empty, the assignment button is hidden; HomeTopicsTest checks
        // the same rule for What's New.
        assertEquals(View.GONE, after.findViewById(R.id.assignment).getVisibility());
        // Queries TourContentProvider directly, so the check covers the stored data and not only
        // what a screen shows.
        final Cursor exhibition = RuntimeEnvironment.getApplication().getContentResolver().query(
                TourContentProvider.buildUri("exhibition/"), new String[] {"title"}, "exhibitionId = ?", new String[] {"1"}, null);
        assertNotNull(exhibition);
        assertTrue(exhibition.moveToFirst());
        assertEquals("Rivers and Rails", exhibition.getString(0));
        exhibition.close();
    }

    /**
     * Opens the drawer, taps the view in it and checks that the drawer closes.
     */
    private static void choose(DrawerLayout drawer, View view) throws Exception {
        // Without slide, the drawer would not reach its open state, because its animation only
        // advances when the looper clock moves and computeScroll runs.
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The tap itself is expected to close the drawer; the second slide runs that closing
        // animation to its end.
        view.performClick();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Runs the drawer's slide to its end: the frames that Robolectric does not draw.
     */
    private static void slide(DrawerLayout drawer) {
        // 50 steps of 20 ms give one second of simulated time, and computeScroll after each step
        // applies that frame to the drawer.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /**
     * Waits until the list shows the tile at the position, with its image loaded from the stand-in
     * (a failed load leaves it empty).
     */
    private static View tile(final RecyclerView tiles, final int position) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checking the child count first keeps getChildAt from returning null. A non-null
                // drawable means the image load succeeded.
                return tiles.getChildCount() > position
                        && ((ImageView) tiles.getChildAt(position).findViewById(R.id.social_media_background)).getDrawable() != null;
            }
        });
        return tiles.getChildAt(position);
    }

    /**
     * Polls until the LoadingActivity is finishing, meaning it has done its sync and started the
     * next screen.
     */
    private static void finished(final LoadingActivity loading) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.isFinishing();
            }
        });
    }
}
