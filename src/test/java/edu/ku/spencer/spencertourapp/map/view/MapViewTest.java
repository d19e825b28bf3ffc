/*
 * Checks the floor-map screen. Opening First Floor must draw the 200 px map bitmap with each
 * room's outline path over it. A tap inside a room must start RoomActivity for that room, and a
 * tap outside every room must start nothing. openFirstFloor reaches the map through
 * TopicListTest.openCollection and polls until the bitmap's Robolectric description includes a
 * Path. tap converts fractions of the image into screen coordinates through the attacher's display
 * rect and dispatches a down and an up event at that point.
 */
package edu.ku.spencer.spencertourapp.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.TestSupport;
import edu.ku.spencer.spencertourapp.home.HomeActivity;
import edu.ku.spencer.spencertourapp.home.topics.TopicListTest;
import edu.ku.spencer.spencertourapp.home.topics.map.MapTopicActivity;
import edu.ku.spencer.spencertourapp.maproom.RoomActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    /**
     * Opens the First Floor map from the home screen's Maps list and waits until it is drawn;
     * returns what was drawn (the 200 px map image, then each room's shape).
     */
    private static String openFirstFloor(MapViewActivity[] map) throws Exception {
        // The one-element array works as an out parameter, so the caller gets the activity while
        // the method returns the drawn description.
        map[0] = TopicListTest.openCollection(R.id.maps, MapTopicActivity.class, "First Floor", MapViewActivity.class);
        final ImageView image = (ImageView) map[0].findViewById(R.id.image);
        final String[] drawn = new String[1];
        // The assignment inside the condition keeps the latest description, so the string returned
        // is the first one that contained a Path.
        TestSupport.waitForTimed(() -> image.getDrawable() instanceof BitmapDrawable
                && (drawn[0] = shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription()).contains("Path"));
        return drawn[0];
    }

    /**
     * Taps the map at a point given as fractions of its image; returns the screen this started.
     */
    private static Intent tap(MapViewActivity map, float x, float y) {
        final MapViewFragment fragment = (MapViewFragment) map.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        final RectF shown = fragment.photoViewAttacher.getDisplayRect();
        // Example: with a display rect whose left is 0 and width is 200, x = 0.25 gives atX = 0 +
        // 0.25 × 200 = 50.
        final float atX = shown.left + x * shown.width();
        final float atY = shown.top + y * shown.height();
        final long now = SystemClock.uptimeMillis();
        fragment.mapImage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, atX, atY, 0));
        // The up event comes 50 ms after the down at the same point. Idling 500 ms lets delayed
        // tap handling run before the started intent is read.
        fragment.mapImage.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, atX, atY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(map).getNextStartedActivity();
    }

    @Test
    public void aMapShowsItsRoomsAndARoomListsItsObjects() throws Exception {
        TestSupport.sync();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Enters through the drawer's maps entry; openFirstFloor then builds its own home screen
        // and opens the map from the Maps topic.
        home.findViewById(R.id.sidebar_navigation_maps).performClick();
        TestSupport.next(home, MapTopicActivity.class);

        final MapViewActivity[] map = new MapViewActivity[1];
        final String drawn = openFirstFloor(map);
        assertEquals("First Floor", map[0].getTitle().toString());
        // The description begins with the 200 × 200 bitmap and the drawn bitmap, followed by the
        // room paths.
        assertTrue(drawn, drawn.startsWith("Bitmap (200 x 200)\nBitmap\n"));
        // The two rooms are squares spanning x 20–90 and x 110–180 over y 20–90, in image pixels.
        assertTrue(drawn, drawn.contains("Path [Point(20.0,20.0,MOVE_TO), Point(90.0,20.0,LINE_TO), Point(90.0,90.0,LINE_TO), Point(20.0,90.0,LINE_TO)]"));
        assertTrue(drawn, drawn.contains("Path [Point(110.0,20.0,MOVE_TO), Point(180.0,20.0,LINE_TO), Point(180.0,90.0,LINE_TO), Point(110.0,90.0,LINE_TO)]"));

        // At 200 px, fractions (0.25, 0.25) map to (50, 50), inside the first room; the later tap
        // at (0.7, 0.25) maps to (140, 50), inside the second.
        final Intent inRoom = tap(map[0], 0.25f, 0.25f);
        assertEquals(RoomActivity.class.getName(), inRoom.getComponent().getClassName());
        // Robolectric only records the started intent, so RoomActivity is built from it by hand.
        final RoomActivity room = Robolectric.buildActivity(RoomActivity.class, inRoom).setup().get();
        assertEquals("Gallery 101 | First Floor", room.getTitle().toString());
        assertEquals(Arrays.asList("Prairie Morning", "River Bend"), TestSupport.texts(TestSupport.list(room, 2), R.id.title));
    }

    @Test
    public void onlyATapInsideARoomOpensIt() throws Exception {
        TestSupport.sync();
        final MapViewActivity[] map = new MapViewActivity[1];
        openFirstFloor(map);
        assertEquals("Gallery 102 | First Floor", tap(map[0], 0.7f, 0.25f).getStringExtra("COLLECTION_NAME"));
        // (0.5, 0.75) maps to (100, 150), below both rooms whose y range ends at 90, so no
        // activity starts and the intent is null.
        assertNull(tap(map[0], 0.5f, 0.75f));
    }
}
