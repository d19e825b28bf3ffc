/*
 * Tests the topic lists reached from the home buttons. Each topic must list its cards in order
 * with titles and loaded images. A card with a description shows a preview dialog whose footer
 * starts the collection, while a card without one starts it at once. The static helpers openTopic,
 * tapCard and openCollection chain home button, card and optional footer, and other tests such as
 * MapViewTest reuse them to reach a collection as a visitor would. tapCard tells the two card
 * behaviours apart by finding the preview fragment by its tag and comparing its TITLE_KEY argument
 * with the tapped title.
 */
package edu.ku.spencer.spencertourapp.home.topics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.TestSupport;
import edu.ku.spencer.spencertourapp.exhibition.ExhibitionActivity;
import edu.ku.spencer.spencertourapp.home.HomeActivity;
import edu.ku.spencer.spencertourapp.home.topics.assignment.AssignmentTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.exhibition.ExhibitionTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.map.MapTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.tour.TourTopicActivity;
import edu.ku.spencer.spencertourapp.home.topics.whatsNew.WhatsNewTopicActivity;
import edu.ku.spencer.spencertourapp.map.view.MapViewActivity;
import edu.ku.spencer.spencertourapp.object.ArtObjectActivity;
import edu.ku.spencer.spencertourapp.tour.TourActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicListTest {
    /**
     * From the home screen: opens the topic behind the button and waits for its cards.
     */
    static TopicActivity openTopic(int button, Class<? extends TopicActivity> topic) throws Exception {
        // Builds a fresh HomeActivity on each call, so one test can open several topics in turn.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(button).performClick();
        return TestSupport.next(home, topic);
    }

    /**
     * Taps the card with the title; returns its preview, or null when the card opened its
     * collection at once.
     */
    static CollectionInfoDialog tapCard(TopicActivity topic, String title) throws Exception {
        TestSupport.row(topic, R.id.name, title).performClick();
        // Idling the main looper lets the dialog fragment commit, or the started activity record,
        // be processed before the preview is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final CollectionInfoDialog preview = (CollectionInfoDialog) topic.getSupportFragmentManager().findFragmentByTag("collection_preview_fragment");
        // A preview whose TITLE_KEY differs from the tapped title belongs to an earlier card on
        // the same topic. It is treated like no preview, so the caller expects the tap to have
        // started a screen.
        return preview == null || !preview.getArguments().getString("TITLE_KEY").equals(title) ? null : preview;
    }

    /**
     * From the home screen, as a visitor: the topic behind the button, the card with the title, and
     * the preview's footer when the card has one; returns the screen that opens.
     */
    public static <T extends Activity> T openCollection(int button, Class<? extends TopicActivity> topicClass, String title, Class<T> screen) throws Exception {
        final TopicActivity topic = openTopic(button, topicClass);
        // A null preview means the card already started its screen, so the footer is tapped only
        // when there is a preview; either way, TestSupport.next takes the started screen.
        final CollectionInfoDialog preview = tapCard(topic, title);
        if (preview != null) {
            preview.getDialog().findViewById(R.id.collection_info_footer).performClick();
        }
        return TestSupport.next(topic, screen);
    }

    @Test
    public void eachTopicListsItsCardsWithTitleAndImage() throws Exception {
        TestSupport.sync();
        // Each row holds the button id, the topic class and the card titles in list order.
        // TestSupport.list waits for exactly titles.size() cards, so an extra or missing row fails
        // the test.
        final Object[][] topics = {
            {R.id.whats_new, WhatsNewTopicActivity.class, Arrays.asList("Blue Bowl", "Faces and Places", "Highlights Tour", "Lower Level")},
            {R.id.tours, TourTopicActivity.class, Arrays.asList("Highlights Tour", "Family Tour")},
            {R.id.exhibitions, ExhibitionTopicActivity.class, Arrays.asList("Rivers and Roads", "Faces and Places", "Works on Paper")},
            {R.id.maps, MapTopicActivity.class, Arrays.asList("First Floor", "Lower Level")},
            {R.id.assignment, AssignmentTopicActivity.class, Arrays.asList("Looking Closely")},
        };
        for (Object[] t : topics) {
            @SuppressWarnings("unchecked")
            final List<String> titles = (List<String>) t[2];
            @SuppressWarnings("unchecked")
            final TopicActivity topic = openTopic((Integer) t[0], (Class<? extends TopicActivity>) t[1]);
            final RecyclerView cards = TestSupport.list(topic, titles.size());
            assertEquals(titles, TestSupport.texts(cards, R.id.name));
            for (int i = 0; i < titles.size(); i++) {
                // Looks up cards by adapter position, so the image waited for belongs to the card
                // whose title sits at index i.
                TestSupport.waitForImage((ImageView) cards.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.icon));
            }
        }
    }

    @Test
    public void aCardShowsItsPreviewOnlyWhenItHasADescription() throws Exception {
        TestSupport.sync();
        final TopicActivity topic = openTopic(R.id.exhibitions, ExhibitionTopicActivity.class);

        final CollectionInfoDialog preview = tapCard(topic, "Rivers and Roads");
        // Tapping a card with a description starts nothing yet; only the preview appears.
        assertNull(shadowOf(topic).getNextStartedActivity());
        assertTrue(preview.getDialog().isShowing());
        assertEquals("Rivers and Roads", ((TextView) preview.getDialog().findViewById(R.id.collection_title)).getText().toString());
        assertEquals("Landscapes of travel and trade along the water.", ((TextView) preview.getDialog().findViewById(R.id.collection_description)).getText().toString().trim());
        assertEquals("view exhibition", ((TextView) preview.getDialog().findViewById(R.id.collection_type)).getText().toString());
        TestSupport.waitForImage((ImageView) preview.getDialog().findViewById(R.id.collection_image));
        preview.getDialog().findViewById(R.id.collection_info_footer).performClick();
        final Intent described = shadowOf(topic).getNextStartedActivity();
        assertEquals(ExhibitionActivity.class.getName(), described.getComponent().getClassName());
        // The default of -1 makes a missing COLLECTION_ID extra fail the check instead of matching
        // by chance.
        assertEquals(1L, described.getLongExtra("COLLECTION_ID", -1));
        assertEquals("Rivers and Roads", described.getStringExtra("COLLECTION_NAME"));

        // Works on Paper has no description, so tapCard returns null and the intent for exhibition
        // 3 has already been recorded.
        assertNull(tapCard(topic, "Works on Paper"));
        final Intent plain = shadowOf(topic).getNextStartedActivity();
        assertEquals(ExhibitionActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals(3L, plain.getLongExtra("COLLECTION_ID", -1));
    }

    @Test
    public void aWhatsNewEntryOpensWhatItPointsTo() throws Exception {
        TestSupport.sync();
        final TopicActivity topic = openTopic(R.id.whats_new, WhatsNewTopicActivity.class);
        // Each row holds the card title, the expected screen, the extra key and the expected id.
        // Map entries carry MAP_ID where the others carry COLLECTION_ID.
        final Object[][] entries = {
            {"Faces and Places", ExhibitionActivity.class, "COLLECTION_ID", 2L},
            {"Highlights Tour", TourActivity.class, "COLLECTION_ID", 20L},
            {"Lower Level", MapViewActivity.class, "MAP_ID", 41L},
        };
        for (Object[] e : entries) {
            // Every entry here is expected to have a preview; if tapCard returned null, this
            // chained call would throw before any assertion.
            tapCard(topic, (String) e[0]).getDialog().findViewById(R.id.collection_info_footer).performClick();
            final Intent intent = shadowOf(topic).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), intent.getComponent().getClassName());
            assertEquals(e[3], intent.getLongExtra((String) e[2], -1));
        }
        tapCard(topic, "Blue Bowl").getDialog().findViewById(R.id.collection_info_footer).performClick();
        final Intent object = shadowOf(topic).getNextStartedActivity();
        assertEquals(ArtObjectActivity.class.getName(), object.getComponent().getClassName());
        // An object entry starts ArtObjectActivity with an OBJECT_FAMILY array holding just that
        // object's id, 1004, instead of a collection id.
        assertArrayEquals(new long[] {1004}, object.getLongArrayExtra("OBJECT_FAMILY"));
    }
}
