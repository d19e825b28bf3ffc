/*
 * Tests the collection screens for exhibitions, tours and assignments, and the search filter on an
 * exhibition. checkList() asserts the titles and artists in order and waits for each row's
 * thumbnail. It then taps one row and inspects the intent started for the object pager without
 * launching it. The first test opens each screen through TopicListTest.openCollection from its
 * topic list and hands it to checkList(). The second toggles the toolbar's search action to filter
 * the rows and then to restore them.
 */
package edu.ku.spencer.spencertourapp.ui.lists.collection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.TestSupport;
import edu.ku.spencer.spencertourapp.assignment.AssignmentActivity;
import edu.ku.spencer.spencertourapp.exhibition.ExhibitionActivity;
import edu.ku.spencer.spencertourapp.home.topics.TopicListTest;
import edu.ku.spencer.spencertourapp.home.topics.assignment.AssignmentTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.exhibition.ExhibitionTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.tour.TourTopicActivity;
import edu.ku.spencer.spencertourapp.object.ArtObjectActivity;
import edu.ku.spencer.spencertourapp.tour.TourActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionListTest {
    /**
     * Checks the collection screen's rows (title, artist, thumbnail, in order), then taps the row at
     * the position and checks that the object pager opens there with the whole list.
     */
    private static void checkList(CollectionActivity screen, String[] titles, String[] artists, int position,
            String name, String type, long id, long[] family) throws Exception {
        // The expected count comes from the titles array, so one array fixes both the row count
        // and the order.
        final RecyclerView list = TestSupport.list(screen, titles.length);
        assertEquals(Arrays.asList(titles), TestSupport.texts(list, R.id.title));
        assertEquals(Arrays.asList(artists), TestSupport.texts(list, R.id.artist));
        for (int i = 0; i < titles.length; i++) {
            // Every thumbnail must load, not only the tapped one, before the tap is made.
            TestSupport.waitForImage((ImageView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.previewImage));
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The started intent is read from the shadow, not launched; if no activity was started
        // this is null and the next line throws.
        final Intent pager = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArtObjectActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(name, pager.getStringExtra("COLLECTION_TITLE"));
        assertEquals(type, pager.getStringExtra("COLLECTION_TYPE"));
        assertEquals(id, pager.getLongExtra("COLLECTION_ID", -1));
        // The family is every object id in list order, and the position is the tapped row's index,
        // so the pager opens on that row with the whole list.
        assertArrayEquals(family, pager.getLongArrayExtra("OBJECT_FAMILY"));
        assertEquals(position, pager.getIntExtra("OBJECT_POSITION", -1));
    }

    @Test
    public void exhibitionTourAndAssignmentListTheirObjectsAndOpenThePager() throws Exception {
        TestSupport.sync();
        checkList(TopicListTest.openCollection(R.id.exhibitions, ExhibitionTopicActivity.class, "Rivers and Roads", ExhibitionActivity.class),
                new String[] {"River Bend", "Prairie Morning"}, new String[] {"Mary Ellen Crane", "Thomas Redfield"}, 1,
                "Rivers and Roads", "exhibition", 1, new long[] {1001, 1002});
        checkList(TopicListTest.openCollection(R.id.tours, TourTopicActivity.class, "Highlights Tour", TourActivity.class),
                new String[] {"River Bend", "Prairie Morning"}, new String[] {"Mary Ellen Crane", "Thomas Redfield"}, 0,
                "Highlights Tour", "tour", 20, new long[] {1001, 1002});
        // This assignment lists 1005 before 1001, so the family follows list order rather than id
        // order. Tapping row 1, River Bend, gives position 1 in {1005, 1001}.
        checkList(TopicListTest.openCollection(R.id.assignment, AssignmentTopicActivity.class, "Looking Closely", AssignmentActivity.class),
                new String[] {"Harbor at Dusk", "River Bend"}, new String[] {"Pieter van Loon", "Mary Ellen Crane"}, 1,
                "Looking Closely", "assignment", 30, new long[] {1005, 1001});
    }

    @Test
    public void theSearchIconFiltersTheListUntilClosed() throws Exception {
        TestSupport.sync();
        final ExhibitionActivity exhibition = TopicListTest.openCollection(R.id.exhibitions, ExhibitionTopicActivity.class, "Rivers and Roads", ExhibitionActivity.class);
        TestSupport.list(exhibition, 2);
        final Toolbar toolbar = (Toolbar) exhibition.findViewById(R.id.toolbar);
        // The first use of the action opens the search field in the action bar.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        ((EditText) exhibition.getSupportActionBar().getCustomView().findViewById(R.id.search)).setText("Redfield");
        // The term matches only the second row's artist, so one row remains.
        assertEquals(Arrays.asList("Prairie Morning"), TestSupport.texts(TestSupport.list(exhibition, 1), R.id.title));
        // The second use closes the search, and the list goes back to both rows in their first
        // order.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(Arrays.asList("River Bend", "Prairie Morning"), TestSupport.texts(TestSupport.list(exhibition, 2), R.id.title));
    }
}
