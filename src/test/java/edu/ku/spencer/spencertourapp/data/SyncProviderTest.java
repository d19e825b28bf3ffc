/*
 * Checks the TourContentProvider operations that sync and the models rely on, against a new, empty
 * database. The test bulk-inserts objects, artists, media and exhibition links and checks each
 * returned count. It then reads exhibition 1 through ExhibitionObjectQuery, which groups by object
 * and joins title, artist and image, and asks for one row through the limit query parameter. It
 * also counts the change notifications sent on the exhibitionObjects URI by one bulk insert and
 * one delete.
 */
package edu.ku.spencer.spencertourapp.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import edu.ku.spencer.spencertourapp.TestSupport;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.exhibition.query.ExhibitionObjectQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void emptyDatabase() throws Exception {
        // Clears the DatabaseHelper singleton so that rows from earlier tests don't change the
        // counts.
        TestSupport.emptyDatabase();
    }

    /**
     * Takes keys and values in pairs and stores every value as a String. For example,
     * row("objectId", 1001, "title", "River Bend") puts objectId "1001" and title "River Bend". An
     * odd number of arguments makes the last read go past the array's end.
     */
    private static ContentValues row(Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return values;
    }

    @Test
    public void bulkInsertGroupedJoinLimitAndDeleteAsSyncAndModelsUseThem() {
        final Uri links = TourContentProvider.buildUri("exhibitionObjects/");
        // A one-element array lets the anonymous observer add to the count.
        final int[] changes = {0};
        // notifyForDescendants is false, so only notifications on exactly this URI are counted.
        resolver.registerContentObserver(links, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });

        assertEquals(2, resolver.bulkInsert(TourContentProvider.buildUri("artObject/"), new ContentValues[] {
            row("objectId", 1001, "title", "River Bend"), row("objectId", 1002, "title", "Prairie Morning")}));
        assertEquals(1, resolver.bulkInsert(TourContentProvider.buildUri("artist/"), new ContentValues[] {
            row("objectId", 1001, "name", "Mary Ellen Crane")}));
        assertEquals(2, resolver.bulkInsert(TourContentProvider.buildUri("artObjectMedia/"), new ContentValues[] {
            row("objectId", 1001, "linkId", "5001", "name", "river-bend", "ext", "jpg"),
            row("objectId", 1001, "linkId", "5011", "name", "river-bend-detail", "ext", "jpg")}));
        // Object 1001 is linked twice to exhibition 1; the exhibition screen's query groups by object.
        assertEquals(4, resolver.bulkInsert(links, new ContentValues[] {
            row("exhibitionId", 1, "objectId", 1001, "weight", 1), row("exhibitionId", 1, "objectId", 1001, "weight", 1),
            row("exhibitionId", 1, "objectId", 1002, "weight", 2), row("exhibitionId", 2, "objectId", 1002, "weight", 1)}));
        // Four rows caused a single notification, so the bulk insert notifies once and not once
        // per row.
        assertEquals(1, changes[0]);

        final ExhibitionObjectQuery query = new ExhibitionObjectQuery();
        try (Cursor c = resolver.query(query.getUri(), query.getProjection(), query.getSelection(),
                query.exhibitionSelectionArgs(1), query.getSortOrder())) {
            // Exhibition 1 has three link rows but only objects 1001 and 1002, so the grouped
            // query returns 2.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            query.readCursor(c);
            assertEquals("River Bend", query.getObjectQuery().getTitle());
            assertEquals("Mary Ellen Crane", query.getArtistQuery().getName());
        }
        // The model asks for one row through the limit parameter.
        final ArtObjectMedia image = query.getImageQuery();
        assertEquals("river-bend", image.getName());
        try (Cursor c = resolver.query(image.getUri().buildUpon().appendQueryParameter("limit", "1").build(),
                image.getProjection(), null, null, null)) {
            // Object 1001 has two media rows, 5001 and 5011; the limit parameter cuts the result
            // to one.
            assertEquals(1, c.getCount());
        }

        // All three rows of exhibition 1 are deleted, the duplicate included, and the delete sends
        // the second notification.
        assertEquals(3, resolver.delete(links, "exhibitionId = ?", new String[] {"1"}));
        assertEquals(2, changes[0]);
        try (Cursor c = resolver.query(query.getUri(), query.getProjection(), null, null, null)) {
            // Only the link between exhibition 2 and object 1002 is left.
            assertEquals(1, c.getCount());
        }
    }
}
