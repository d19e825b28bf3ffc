/*
 * Tests the search screen: opening it from home, grouping results under type headers, narrowing by
 * a typed term, the intents of tapped results, and the query behind it. The first test reads the
 * list with rows(), which turns each adapter position into "# header" or a title. It waits through
 * showsRows() for the expected number of non-header rows before asserting or tapping. The second
 * test skips the UI and calls SearchFragment.runSearch directly for a table of terms, each paired
 * with the expected hits.
 */
package edu.ku.spencer.spencertourapp.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.TestSupport;
import edu.ku.spencer.spencertourapp.exhibition.ExhibitionActivity;
import edu.ku.spencer.spencertourapp.home.HomeActivity;
import edu.ku.spencer.spencertourapp.object.ArtObjectActivity;
import edu.ku.spencer.spencertourapp.tour.TourActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void searchShowsAllBySectionNarrowsByTermAndOpensResults() throws Exception {
        TestSupport.sync();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.search).performClick();
        final SearchActivity search = TestSupport.next(home, SearchActivity.class);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler);
        // Ten results are 3 exhibitions, 5 objects and 2 tours; showsRows counts no headers.
        showsRows(list, 10);

        // Every row sits under the header of its own type.
        final Map<String, TreeSet<String>> sections = new TreeMap<>();
        String header = null;
        for (String row : rows(list)) {
            if (row.startsWith("# ")) {
                header = row.substring(2);
                if (!sections.containsKey(header)) {
                    sections.put(header, new TreeSet<String>());
                }
            } else {
                sections.get(header).add(row);
            }
        }
        assertEquals("{Exhibitions=[Faces and Places, Rivers and Roads, Works on Paper], "
                + "Objects=[Blue Bowl, Harbor at Dusk, Portrait of a Woman, Prairie Morning, River Bend], "
                + "Tours=[Family Tour, Highlights Tour]}", sections.toString());

        // The index is an adapter position that counts header rows too, which is what tap() needs.
        tap(list, rows(list).indexOf("Rivers and Roads"));
        final ExhibitionActivity exhibition = TestSupport.next(search, ExhibitionActivity.class);
        // -1 as the default tells a missing extra apart from a wrong id.
        assertEquals(1L, exhibition.getIntent().getLongExtra("COLLECTION_ID", -1));
        assertEquals("Rivers and Roads", exhibition.getIntent().getStringExtra("COLLECTION_NAME"));

        shadowOf(search).clickMenuItem(R.id.action_search);
        // The menu action puts a search field into the action bar's custom view; typing there
        // refilters the list shown below.
        final EditText term = (EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.search);
        term.setText("Highlights");
        showsRows(list, 1);
        assertEquals("[# Tours, Highlights Tour]", rows(list).toString());
        // Position 1 is the only result, because position 0 is its "# Tours" header.
        tap(list, 1);
        assertEquals(20L, TestSupport.next(search, TourActivity.class).getIntent().getLongExtra("COLLECTION_ID", -1));

        term.setText("Crane");
        showsRows(list, 1);
        // The term matches no title shown, so this hit comes through another field the search
        // covers.
        assertEquals("[# Objects, River Bend]", rows(list).toString());
        tap(list, 1);
        final ArtObjectActivity object = TestSupport.next(search, ArtObjectActivity.class);
        // A search result opens the pager with a family of just that one object, at position 0.
        assertArrayEquals(new long[] {1001}, object.getIntent().getLongArrayExtra("OBJECT_FAMILY"));
        assertEquals(0, object.getIntent().getIntExtra("OBJECT_POSITION", -1));

        term.setText("zzzz");
        showsRows(list, 0);
        final TextView empty = (TextView) search.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no results, the list is empty and the empty view shows this message instead.
        assertEquals("No matches found.", empty.getText().toString());
    }

    @Test
    public void searchBindsTheTermToEveryFieldTheProviderSearches() throws Exception {
        TestSupport.sync();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final SearchFragment fragment = (SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Each case pairs a term with its expected hits as "type collectionId", comma-joined in
        // cursor order, with "" meaning no match.
        final String[][] cases = {
                {"Rivers and", "exhibition 1"}, {"travel and trade", "exhibition 1"},
                {"Highlights", "tour 20"}, {"favourite works", "tour 20"}, {"tea ceremony", "object 1004"},
                {"1990.0012", "object 1001"}, {"Harlan", "object 1001"}, {"Print Room", "object 1005"},
                {"Netherlands", "object 1005"}, {"stoneware", "object 1004"}, {"Marchand", "object 1003"},
                {"watercolorist", "object 1002"}, {"1740-1780", "object 1004"}, {"zzzz", ""},
        };
        for (String[] c : cases) {
            final Cursor cursor = fragment.runSearch(c[0]);
            final List<String> found = new ArrayList<>();
            // On an empty cursor moveToFirst leaves it after the last row, so the loop adds
            // nothing and the join gives "".
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                found.add(cursor.getString(cursor.getColumnIndex("type")) + " " + cursor.getLong(cursor.getColumnIndex("collectionId")));
            }
            cursor.close();
            // The term doubles as the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], String.join(",", found));
        }
    }

    private static void showsRows(final RecyclerView list, final int count) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int rows = 0;
                for (String row : rows(list)) {
                    // Header rows start with "# " and are left out, so count is the number of
                    // results only.
                    rows += row.startsWith("# ") ? 0 : 1;
                }
                return rows == count;
            }
        });
        // After the count matches, settle() runs before callers assert or tap.
        TestSupport.settle();
    }

    /**
     * What the list shows, row by row, headers as "# title".
     */
    private static List<String> rows(RecyclerView list) {
        final RecyclerView.Adapter adapter = list.getAdapter();
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for every position, so the list is read in full
            // whatever is laid out on screen.
            final RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            final TextView header = (TextView) holder.itemView.findViewById(R.id.section_text);
            // A holder with a section_text view is a header; any other is read from its title
            // view, and one with neither throws.
            rows.add(header != null ? "# " + header.getText() : ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return rows;
    }

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
