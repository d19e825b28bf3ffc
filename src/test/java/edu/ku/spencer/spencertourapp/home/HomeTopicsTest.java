/*
 * Checks that each home-screen topic button opens its topic screen with the expected title, and
 * that the search button starts SearchActivity. A topic whose rows are missing from the synced
 * content must have its button hidden while the others stay visible. Each test syncs content,
 * edited in the second, before building HomeActivity.
 */
package edu.ku.spencer.spencertourapp.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.TestSupport;
import edu.ku.spencer.spencertourapp.home.topics.assignment.AssignmentTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.exhibition.ExhibitionTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.map.MapTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.tour.TourTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.whatsNew.WhatsNewTopicActivity;
import edu.ku.spencer.spencertourapp.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTopicsTest {
    @Test
    public void eachButtonOpensItsTopic() throws Exception {
        TestSupport.sync();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each row holds the button id, the topic activity class and its expected title, in that
        // order; the casts in the loop depend on this layout.
        final Object[][] topics = {
            {R.id.whats_new, WhatsNewTopicActivity.class, "What's New"},
            {R.id.tours, TourTopicActivity.class, "Tours"},
            {R.id.exhibitions, ExhibitionTopicActivity.class, "Exhibitions"},
            {R.id.maps, MapTopicActivity.class, "Maps"},
            {R.id.assignment, AssignmentTopicActivity.class, "Assignments"},
        };
        for (Object[] t : topics) {
            home.findViewById((Integer) t[0]).performClick();
            @SuppressWarnings("unchecked")
            final Activity topic = TestSupport.next(home, (Class<? extends Activity>) t[1]);
            assertEquals(t[2], topic.getTitle().toString());
        }
        // Search opens a screen outside the topics, so only the class of the started intent is
        // checked.
        home.findViewById(R.id.search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTopicWithoutRowsHasNoButton() throws Exception {
        // Removing the WhatsNew key before the sync leaves that topic with no rows. The other
        // topics keep theirs, so their buttons and search stay visible.
        TestSupport.sync(data -> data.remove("WhatsNew"));
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.whats_new).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tours).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.search).getVisibility());
    }
}
