/*
 * Runs ContentSyncTask against the TourApiServer and checks the provider tables it fills. sync()
 * runs one task to its end and reports the highest progress it published. rows() reads a path's
 * row count together with one column of the first matching row. The tests check the following: a
 * full sync fills every table and a repeat sync replaces rows rather than adding to them, and a
 * folder without data keeps old rows and stops a first run at an error dialog. They also check
 * that entries without an id are skipped and that a missing section empties only its own tables.
 * @Before gives each test an empty database.
 */
package edu.ku.spencer.spencertourapp.data.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import edu.ku.spencer.spencertourapp.LoadingActivity;
import edu.ku.spencer.spencertourapp.TestSupport;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void emptyDatabase() throws Exception {
        TestSupport.emptyDatabase();
    }

    /**
     * Runs ContentSyncTask to its end and returns the highest progress it published.
     */
    private int sync() throws Exception {
        // Stays -1 if the task publishes no progress at all.
        final int[] progress = {-1};
        final ContentSyncTask task = new ContentSyncTask(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onProgressUpdate(Integer... values) {
                // Keeps the highest value seen, since updates may arrive in any number before the
                // task finishes.
                progress[0] = Math.max(progress[0], values[0]);
            }
        };
        task.execute();
        TestSupport.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return progress[0];
    }

    /**
     * The row count of a provider path and the column of its first row (by id) that matches where.
     */
    private String rows(String path, String column, String where) {
        // One cursor counts all rows of the path; the other reads the column where the raw SQL
        // where matches, sorted by id.
        try (Cursor all = resolver.query(TourContentProvider.buildUri(path), null, null, null, null);
             Cursor c = resolver.query(TourContentProvider.buildUri(path), new String[] {column}, where, null, "id")) {
            // For example, "3 Faces and Places" means three exhibition rows, and the first one
            // matching exhibitionId = 2 has that title. When no row matches, the result is
            // "<count> null".
            return all.getCount() + " " + (c.moveToFirst() ? c.getString(0) : null);
        }
    }

    @Test
    public void syncFillsEveryTableAndRefreshReplacesTheRows() throws Exception {
        TestSupport.server();
        // Both runs peak at progress 95, and the counts below match the sample content after the
        // second run, so a refresh doesn't duplicate rows.
        assertEquals(95, sync());
        assertEquals(95, sync());
        // Each entry holds a path, a column, a where clause and the expected "count value" string
        // from rows().
        String[][] expected = {
            {"exhibition/", "title", "exhibitionId = 2", "3 Faces and Places"},
            {"exhibitionMedia/", "name", "exhibitionId = 1", "3 river-bend"},
            {"exhibitionObjects/", "objectId", "exhibitionId = 2 AND weight = 2", "5 1004"},
            {"tour/", "priority", "tourId = 21", "2 2"},
            {"tourMedia/", "objectId", "tourId = 20", "2 1002"},
            {"tourObject/", "objectId", "tourId = 21", "3 1004"},
            {"assignment/", "title", "assignmentId = 30", "1 Looking Closely"},
            {"assignmentMedia/", "linkId", "ext = 'pdf'", "2 7002"},
            {"assignmentObject/", "objectId", "assignmentId = 30 AND weight = 1", "2 1005"},
            {"artObject/", "currLoc", "accessionNumber = '1990.0012'", "5 Gallery 101, north wall"},
            {"artObjectMedia/", "youtube", "linkId = '5041'", "11 Xk3rT9vQ2mA"},
            {"artObjectMedia/", "tourMarker", "linkId = '5021'", "11 Highlights Tour"},
            {"artObjectLink/", "targetObjectTitle", "targetObjectId = 1999", "2 Study for River Bend"},
            {"artist/", "name", "objectId = 1005", "5 Pieter van Loon"},
            {"socialMedia/", "url", "outlet = 'Instagram'", "2 www.instagram.com/example.museum"},
            {"whatsNew/", "targetId", "type = 'Map'", "4 41"},
            {"map/", "webPath", "name = 'Lower Level'", "2 maps/lower-level.png"},
            {"mapRoom/", "mapId", "identifier = 'Print Room'", "3 41"},
            {"survey/", "type", "question LIKE 'Is this%'", "2 boolean"},
            {"beacon/", "minor", "id = 11", "2 2"},
            {"beacon/link/", "map", "id = 58", "4 40"},
        };
        for (String[] row : expected) {
            // The message names the path and the where clause, so a failure shows which entry
            // differs.
            assertEquals(row[0] + " " + row[2], row[3], rows(row[0], row[1], row[2]));
        }
    }

    @Test
    public void noDataLeavesOldRowsAndFailsTheFirstRunWithoutRows() throws Exception {
        // The empty temporary folder gives the server no content for this first run.
        TestSupport.server().setContentDir(temp.getRoot());
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // With nothing in the database, the loading screen shows an error dialog that mentions the
        // web database and starts no other screen.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("web database"));
        assertNull(shadowOf(loading).getNextStartedActivity());

        TestSupport.sync();
        TestSupport.server().setContentDir(temp.getRoot());
        // After a good sync, a run against the empty folder publishes progress of at most 0 and
        // leaves the 3 exhibitions and 5 objects in place.
        assertEquals(0, sync());
        assertEquals("3 Rivers and Roads", rows("exhibition/", "title", "exhibitionId = 1"));
        assertEquals("5 River Bend", rows("artObject/", "title", "objectId = 1001"));
    }

    @Test
    public void entryWithoutIdIsSkippedAndMissingSectionSkipsOnlyItsTables() throws Exception {
        // Removes the id of the second exhibition, the first tour, the third art object and the
        // second beacon, and drops the whole Mapping section.
        TestSupport.sync(data -> {
            data.getJSONArray("Exhibition").getJSONObject(1).remove("exhibitionID");
            data.getJSONArray("Tour").getJSONObject(0).remove("tourID");
            data.getJSONArray("ArtObject").getJSONObject(2).remove("objectID");
            data.getJSONArray("Beacon").getJSONObject(1).remove("id");
            data.remove("Mapping");
        });
        // The count drops from 3 to 2, while exhibition 3 is still stored.
        assertEquals("2 Works on Paper", rows("exhibition/", "title", "exhibitionId = 3"));
        assertEquals("1 Family Tour", rows("tour/", "title", null));
        // The art object count drops from 5 to 4.
        assertEquals("4 Harbor at Dusk", rows("artObject/", "title", "objectId = 1005"));
        // The exhibition-object link count drops from 5 to 4.
        assertEquals("4 1004", rows("exhibitionObjects/", "objectId", "exhibitionId = 2"));
        // One beacon is left, with id 10 and the sample uuid.
        assertEquals("1 6F1A3C52-8B4D-4E2A-9C71-0D5E3B2A4F10", rows("beacon/", "uuid", "id = 10"));
        assertEquals("2 1001", rows("beacon/link/", "obj", "id = 56"));
        // Without Mapping, the map and mapRoom tables are empty.
        assertEquals("0 null", rows("map/", "name", null));
        assertEquals("0 null", rows("mapRoom/", "name", null));
        // Survey and whatsNew keep their full counts of 2 and 4, even though map 41 is gone.
        assertEquals("2 What did you enjoy most?", rows("survey/", "question", "id = 2"));
        assertEquals("4 Map", rows("whatsNew/", "type", "targetId = 41"));
    }
}
