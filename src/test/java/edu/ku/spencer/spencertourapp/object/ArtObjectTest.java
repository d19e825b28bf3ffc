/*
 * Tests the art object pager and the tabs on each object page. The pager must open at the chosen
 * row of a collection and swipe through the collection's objects. The Info tab must show the
 * object's fields and hide those without a value. The main image must open a full-screen pager of
 * the object's jpgs, and media rows must start the right intents. Tabs must appear only for media
 * their lists show, and on a tour only that tour's media count. Before each test the database is
 * emptied and an AudioService is registered for binding. The public helpers chain list screen,
 * pager, page, tab and rows, each settling or polling so later steps find laid-out views.
 */
package edu.ku.spencer.spencertourapp.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.TestSupport;
import edu.ku.spencer.spencertourapp.exhibition.ExhibitionActivity;
import edu.ku.spencer.spencertourapp.object.fragment.AudioFragment;
import edu.ku.spencer.spencertourapp.object.fragment.MediaFragment;
import edu.ku.spencer.spencertourapp.object.fragment.PdfFragment;
import edu.ku.spencer.spencertourapp.object.fragment.TextFragment;
import edu.ku.spencer.spencertourapp.object.fragment.VideoFragment;
import edu.ku.spencer.spencertourapp.object.fragment.WebLinkFragment;
import edu.ku.spencer.spencertourapp.object.fragment.audioplayer.AudioService;
import edu.ku.spencer.spencertourapp.object.image.ImageViewActivity;
import edu.ku.spencer.spencertourapp.tour.TourActivity;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.co.senab.photoview.PhotoView;

/** A tall screen, so that a tab's list shows all its rows below the main image. */
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner.class)
public class ArtObjectTest {
    /** Main-image colours of the sample jpgs river-bend and river-bend-detail (object 1001). */
    private static final int RIVER_BEND = 0xff3a6ea5, RIVER_BEND_DETAIL = 0xff5b8fc7;

    @Before
    public void freshDatabaseAndAudioService() throws Exception {
        // Each test starts from an empty database and syncs its own content, so data edited in one
        // test does not carry into the next.
        TestSupport.emptyDatabase();
        bindAudioService();
    }

    /**
     * Creates AudioService and hands it to Robolectric for the audio player's bindService, as the
     * system would.
     */
    public static AudioService bindAudioService() {
        final Application app = RuntimeEnvironment.getApplication();
        // The service is created through Robolectric, and the binder from onBind is registered for
        // its ComponentName. A bindService call for AudioService then receives that binder.
        final AudioService service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        return service;
    }

    /** Opens the collection's list as its topic does, taps the row and builds the object pager it starts. */
    public static ArtObjectActivity openObject(Class<? extends CollectionActivity> list, long id, String name, String type,
            int rows, int row) throws Exception {
        // The extras carry what a topic sends when opening a collection: its id, its name and its
        // type.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), list)
                .putExtra("COLLECTION_ID", id).putExtra("COLLECTION_NAME", name).putExtra("COLLECTION_TYPE", type);
        final CollectionActivity screen = Robolectric.buildActivity(list, intent).setup().get();
        // TestSupport.list waits for exactly the given number of rows, and row is the adapter
        // position tapped.
        TestSupport.list(screen, rows).findViewHolderForAdapterPosition(row).itemView.performClick();
        return TestSupport.next(screen, ArtObjectActivity.class);
    }

    /** Swipes the object pager to the position and returns that object's page. */
    public static ArtObjectFragment page(ArtObjectActivity pager, int position) throws Exception {
        final ViewPager view = (ViewPager) pager.findViewById(R.id.pager);
        // settle lets the pager create and lay out the page before the adapter is asked for its
        // fragment at that position.
        view.setCurrentItem(position);
        TestSupport.settle();
        return (ArtObjectFragment) view.getAdapter().instantiateItem(view, position);
    }

    public static List<String> tabs(Fragment page) {
        final TabLayout tabLayout = (TabLayout) page.getView().findViewById(R.id.pager_tabs);
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // String.valueOf turns a tab with no text into "null" instead of throwing.
            titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }

    /** Selects the page's tab with the title and returns its fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(Fragment page, String title, Class<T> type) throws Exception {
        final TabLayout tabLayout = (TabLayout) page.getView().findViewById(R.id.pager_tabs);
        // A title not among the tabs gives index -1, so the lookup fails before any fragment is
        // searched.
        tabLayout.getTabAt(tabs(page).indexOf(title)).select();
        TestSupport.settle();
        // Returns the first child fragment of the requested class; this works because each tab
        // type used here has its own fragment class.
        for (Fragment fragment : page.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + title + " tab");
    }

    /** Waits until the tab's list shows the rows, and returns it. */
    public static RecyclerView rows(Fragment tab, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.media_recycler);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring both counts means the rows are bound and laid out as children; the
                // tall screen set on the class makes room for every row.
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
        return list;
    }

    private static void tap(RecyclerView list, int row) {
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int colour(final ImageView image) throws Exception {
        TestSupport.waitForTimed(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        // Reads the pixel at (24, 24) of the loaded bitmap, and the tests compare it with the
        // known main-image colours.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 24);
    }

    @Test
    public void objectPagerStartsAtChosenObjectAndSwipesThroughTheFamily() throws Exception {
        TestSupport.sync();
        final ArtObjectActivity pager = openObject(ExhibitionActivity.class, 1, "Rivers and Roads", "exhibition", 2, 1);
        assertEquals("Rivers and Roads", pager.getTitle().toString());
        final ViewPager view = (ViewPager) pager.findViewById(R.id.pager);
        // Row 1 was tapped, so the pager starts at index 1, and its title "2 of 2" counts from
        // one.
        assertEquals(1, view.getCurrentItem());
        assertEquals("2 of 2", view.getAdapter().getPageTitle(1));
        assertEquals(Arrays.asList("Info"), tabs(page(pager, 1)));

        final ArtObjectFragment first = page(pager, 0);
        // The first object has every tab, in this fixed order.
        assertEquals(Arrays.asList("Info", "Audio", "Video", "PDF", "Web", "Related"), tabs(first));
        assertEquals(RIVER_BEND, colour((ImageView) first.getView().findViewById(R.id.image)));
    }

    @Test
    public void infoTabShowsTheLabelAndHidesFieldsWithNoValue() throws Exception {
        TestSupport.sync();
        final ArtObjectActivity pager = openObject(ExhibitionActivity.class, 1, "Rivers and Roads", "exhibition", 2, 0);
        // The Info fields are filled asynchronously, so the test waits for the title before
        // reading the rest.
        final View info = tab(page(pager, 0), "Info", TextFragment.class).getView();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(info, R.id.title).equals("River Bend");
            }
        });
        assertEquals("1887", text(info, R.id.date));
        assertEquals("Oil on canvas", text(info, R.id.materials));
        assertEquals("1990.0012", text(info, R.id.accessionNumber));
        assertEquals("Gift of the Harlan family", text(info, R.id.creditLine));
        assertEquals("The Crossing", text(info, R.id.alias));
        assertEquals("A ferry waits where the water turns east.", text(info, R.id.description).trim());
        assertTrue(text(info, R.id.artists).contains("Mary Ellen Crane"));
        assertTrue(text(info, R.id.dimensions).contains("61 x 91.4 cm"));
        assertTrue(text(info, R.id.dimensions).contains("80 x 110.5 cm"));

        final View second = tab(page(pager, 1), "Info", TextFragment.class).getView();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(second, R.id.title).equals("Prairie Morning");
            }
        });
        // Prairie Morning has no alias, so both the alias and its wrapper are gone, while
        // materials, which has a value, stays visible.
        assertEquals(View.GONE, second.findViewById(R.id.aliasWrapper).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.alias).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.materialWrapper).getVisibility());
    }

    @Test
    public void mainImageOpensFullScreenPagerOfAllTheObjectsJpgs() throws Exception {
        TestSupport.sync();
        final ArtObjectActivity pager = openObject(ExhibitionActivity.class, 1, "Rivers and Roads", "exhibition", 2, 0);
        page(pager, 0).getView().findViewById(R.id.image).performClick();
        final ImageViewActivity images = TestSupport.next(pager, ImageViewActivity.class);
        assertEquals("River Bend", images.getTitle().toString());
        final ViewPager view = (ViewPager) images.findViewById(R.id.pager);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is set after loading, so the wait covers both its presence and its
                // count of two jpgs.
                return view.getAdapter() != null && view.getAdapter().getCount() == 2;
            }
        });
        assertEquals("1 of 2", view.getAdapter().getPageTitle(0));
        assertEquals("2 of 2", view.getAdapter().getPageTitle(1));
        // After settling, both pages are children of the pager. Comparing colours as a set makes
        // the check independent of child order.
        TestSupport.settle();
        final HashSet<Integer> shown = new HashSet<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            final View photo = view.getChildAt(i).findViewById(R.id.image);
            // Children without a PhotoView are skipped.
            if (photo instanceof PhotoView) {
                shown.add(colour((PhotoView) photo));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(RIVER_BEND, RIVER_BEND_DETAIL)), shown);
    }

    @Test
    public void videoPdfAndWebRowsOpenYoutubeThePdfViewerAndTheLink() throws Exception {
        TestSupport.sync();
        final ArtObjectActivity pager = openObject(ExhibitionActivity.class, 1, "Rivers and Roads", "exhibition", 2, 0);
        final ArtObjectFragment page = page(pager, 0);

        // Opens the Video tab, waits for its single row and taps it.
        tap(rows(tab(page, "Video", VideoFragment.class), 1), 0);
        Intent opened = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.youtube.com/watch?v=Xk3rT9vQ2mA", opened.getDataString());

        tap(rows(tab(page, "PDF", PdfFragment.class), 1), 0);
        opened = shadowOf(pager).getNextStartedActivity();
        // The PDF row starts a chooser that wraps a view intent typed application/pdf. Its URL is
        // the server's base URL plus the asset path for object 1001 and link 5031.
        assertEquals(Intent.ACTION_CHOOSER, opened.getAction());
        final Intent pdf = opened.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals(TestSupport.server().baseUrl() + "api/v4/asset/1001/5031/river-bend-essay.pdf", pdf.getDataString());

        tap(rows(tab(page, "Web", WebLinkFragment.class), 1), 0);
        opened = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.example.org/river-bend", opened.getDataString());
    }

    @Test
    public void relatedLinkOpensAHeldObjectInThePagerAndOthersInTheCatalogue() throws Exception {
        TestSupport.sync();
        final ArtObjectActivity pager = openObject(ExhibitionActivity.class, 1, "Rivers and Roads", "exhibition", 2, 0);
        // The Related list has two rows whose order is not assumed, so each row is tapped by the
        // index of its title.
        final RecyclerView links = rows(tab(page(pager, 0), "Related", MediaFragment.class), 2);
        final List<String> titles = TestSupport.texts(links, R.id.title);

        // An object not held in the local data opens in the catalogue as a view intent carrying
        // its objectId.
        tap(links, titles.indexOf("Study for River Bend"));
        final Intent catalogue = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, catalogue.getAction());
        assertTrue(catalogue.getDataString().startsWith("http://collection.museum.example/"));
        assertTrue(catalogue.getDataString().contains("objectId=1999&"));

        // An object held in the local data opens a new ArtObjectActivity whose family is just that
        // object.
        tap(links, titles.indexOf("Prairie Morning"));
        final ArtObjectActivity linked = TestSupport.next(pager, ArtObjectActivity.class);
        assertArrayEquals(new long[] {1002}, linked.getIntent().getLongArrayExtra("OBJECT_FAMILY"));
        final View info = tab(page(linked, 0), "Info", TextFragment.class).getView();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(info, R.id.title).equals("Prairie Morning");
            }
        });
    }

    @Test
    public void tabsFollowTheMediaTheirListsShow() throws Exception {
        // Object 1002 gets a mov video, a web link typed in capitals and an audio file whose
        // extension is in capitals, which the audio list (ext = 'mp3') does not show.
        TestSupport.sync(new TestSupport.ContentEdit() {
            @Override
            public void apply(JSONObject data) throws Exception {
                final JSONArray media = data.getJSONArray("ArtObjectMedia");
                media.put(new JSONObject().put("objectID", 1002).put("linkID", "5062").put("name", "prairie-film")
                        .put("ext", "mov").put("typeDesc", "video").put("youtube", "Pm7aQ2zR1xY"));
                media.put(new JSONObject().put("objectID", 1002).put("linkID", "5063").put("name", "www.example.org/prairie")
                        .put("ext", "html").put("typeDesc", "Virtual Object"));
                media.put(new JSONObject().put("objectID", 1002).put("linkID", "5064").put("name", "prairie-talk")
                        .put("ext", "MP3").put("typeDesc", "audio"));
            }
        });
        final ArtObjectActivity pager = openObject(ExhibitionActivity.class, 1, "Rivers and Roads", "exhibition", 2, 1);
        final ArtObjectFragment page = page(pager, 1);
        // The MP3 row adds no Audio tab, because the audio list does not show it. The mov video
        // and the capitalised link still give Video and Web tabs.
        assertEquals(Arrays.asList("Info", "Video", "Web"), tabs(page));
        rows(tab(page, "Video", VideoFragment.class), 1);
        tap(rows(tab(page, "Web", WebLinkFragment.class), 1), 0);
        assertEquals("http://www.example.org/prairie", shadowOf(pager).getNextStartedActivity().getDataString());
    }

    @Test
    public void onATourOnlyThatToursMediaGiveTabsAndRows() throws Exception {
        TestSupport.sync();
        // Opened from a tour, the same kind of page shows only Info, Audio and Related, and the
        // audio list has a single row.
        final ArtObjectActivity pager = openObject(TourActivity.class, 20, "Highlights Tour", "tour", 2, 0);
        final ArtObjectFragment page = page(pager, 0);
        assertEquals(Arrays.asList("Info", "Audio", "Related"), tabs(page));
        final RecyclerView audio = rows(tab(page, "Audio", AudioFragment.class), 1);
        assertEquals(Arrays.asList("The curator on River Bend"), TestSupport.texts(audio, R.id.media_title));
    }
}
