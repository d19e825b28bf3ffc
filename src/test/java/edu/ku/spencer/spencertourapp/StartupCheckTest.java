/*
 * Checks that a start at LoadingActivity syncs content from the TourApiServer again only when the
 * server reports a change since the last good sync. Each start() runs the loading screen until it
 * finishes and opens HomeActivity, and exhibitions() counts the exhibition rows through the
 * provider. Each test deletes exhibition 3 after the first start, so whether it comes back shows
 * whether a later start synced. The server's content directory is then switched to a temporary
 * folder, whose last-changed.txt and data.json decide whether the next start sees a change and can
 * fetch data.
 */
package edu.ku.spencer.spencertourapp;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import edu.ku.spencer.spencertourapp.data.TourContentProvider;
import edu.ku.spencer.spencertourapp.home.HomeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupCheckTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Starts the app at the loading screen and returns once it has opened the home screen.
     */
    private void start() throws Exception {
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The sync runs on background threads; the loading screen finishes only once it has handed
        // over to the next screen.
        TestSupport.waitFor(() -> loading.isFinishing());
        // Fails the test unless the last activity started is HomeActivity, so every start also
        // checks that startup ended at home.
        TestSupport.next(loading, HomeActivity.class);
    }

    private int exhibitions() {
        try (Cursor c = resolver.query(TourContentProvider.buildUri("exhibition/"), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void laterRunSyncsAgainOnlyWhenTheServerChangedSince() throws Exception {
        // Serves the sample content and points the app at it, so the first start fills the
        // database.
        TestSupport.server();
        start();
        // A row removed here comes back only if a later run syncs.
        resolver.delete(TourContentProvider.buildUri("exhibition/"), "exhibitionId = ?", new String[] {"3"});

        start();
        // The sample holds three exhibitions, so two means the second start left the data
        // untouched.
        assertEquals(2, exhibitions());

        Files.copy(new File(TestSupport.CONTENT, "data.json").toPath(), new File(temp.getRoot(), "data.json").toPath());
        // A last-changed time far in the future is later than any sync, so the next start syncs,
        // and the copied data.json brings exhibition 3 back.
        Files.write(new File(temp.getRoot(), "last-changed.txt").toPath(), "2999-01-01 00:00:00".getBytes(StandardCharsets.UTF_8));
        TestSupport.server().setContentDir(temp.getRoot());
        start();
        assertEquals(3, exhibitions());
    }

    @Test
    public void aFailedSyncIsTriedAgainOnTheNextRun() throws Exception {
        TestSupport.server();
        start();
        final long firstSync = System.currentTimeMillis();
        resolver.delete(TourContentProvider.buildUri("exhibition/"), "exhibitionId = ?", new String[] {"3"});

        // The server changes after that sync, but its data can't be had for the next run.
        final String changed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(firstSync + 1000));
        // The folder holds only last-changed.txt and no data.json, so the next start sees a change
        // but gets no data.
        Files.write(new File(temp.getRoot(), "last-changed.txt").toPath(), changed.getBytes(StandardCharsets.UTF_8));
        TestSupport.server().setContentDir(temp.getRoot());
        // Waits 2100 ms, past the written time of firstSync + 1000 ms.
        Thread.sleep(2100);
        start();
        // The failed sync keeps the old rows, so the deleted exhibition stays gone.
        assertEquals(2, exhibitions());

        Files.copy(new File(TestSupport.CONTENT, "data.json").toPath(), new File(temp.getRoot(), "data.json").toPath());
        start();
        // With data.json in place, the same change is seen again and this start syncs.
        assertEquals(3, exhibitions());
    }
}
