/*
 * Lists mixed search results (exhibitions, tours, objects) grouped under section headers taken
 * from each row's "type" column. An initial loader fetches the searchFragment/ URI. Typed text
 * goes through the adapter's filter to runSearch, which queries searchFragment/search/ and then,
 * on the UI thread, rebuilds the sections and swaps the cursor. resultsAdapter wraps the cursor
 * adapter and adds the header rows, so a click is mapped back through it to a cursor row before
 * the matching activity is launched.
 */
package edu.ku.spencer.spencertourapp.search;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.ixdevio.ui.EmptyRecyclerView;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;
import edu.ku.spencer.spencertourapp.exhibition.ExhibitionActivity;
import edu.ku.spencer.spencertourapp.object.ArtObjectActivity;
import edu.ku.spencer.spencertourapp.tour.TourActivity;
import edu.ku.spencer.spencertourapp.ui.lists.SectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends CollectionFragment
        implements CollectionAdapter.OnObjectClickListener {

    /**
     * Wraps adapter; the recycler sees header rows plus result rows, so its positions are not
     * cursor positions.
     */
    protected SectionAdapter resultsAdapter;


    /**
     * Starts a new section each time "type" differs from the previous row, so rows must arrive
     * grouped by type, or one type shows up as several sections. With types object, object, tour
     * it makes sections at positions 0 "Object" and 2 "Tour". The walk leaves the cursor past its
     * last row.
     */
    private void buildSectionIndex(Cursor cursor) {
        List<com.ixdevio.ui.recycler.adapter.SectionedRecyclerAdapter.Section> sections = new ArrayList<>();
        String lastEntry = "";

        // For an empty cursor isAfterLast is already true, so no sections are built and an empty
        // array is set.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String section = cursor.getString(cursor.getColumnIndex("type"));
            if (!lastEntry.contentEquals(section)) {
                // Build the section name into a String
                StringBuilder titleBuilder = new StringBuilder();
                // Each space-separated word gets an upper-case first letter, so "special
                // exhibition" becomes "Special Exhibition".
                String[] wordTokens = section.split(" ");
                for (String word : wordTokens) {
                    char[] titleChars = word.trim().toCharArray();
                    titleChars[0] = Character.toUpperCase(titleChars[0]);
                    titleBuilder.append(new String(titleChars)).append(" ");
                }

                // The section starts at the cursor position of the first row of its group.
                sections.add(new com.ixdevio.ui.recycler.adapter.SectionedRecyclerAdapter.Section(cursor.getPosition(), titleBuilder.toString().trim()));
            } else {
                section = lastEntry;
            }

            cursor.moveToNext();
            lastEntry = section;
        }
        com.ixdevio.ui.recycler.adapter.SectionedRecyclerAdapter.Section[] index =
                sections.toArray(new com.ixdevio.ui.recycler.adapter.SectionedRecyclerAdapter.Section[sections.size()]);

        resultsAdapter.setSections(index);
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected Cursor runSearch(CharSequence constraint) {
        String searchTerm = constraint.toString();

        // All fifteen selection args hold the same term wrapped in % wildcards, so "blue" becomes
        // "%blue%" in every slot.
        String[] args = new String[15];
        for (int i = 0; i < args.length; i++)
            args[i] = "%" + searchTerm + "%";

        // Selection is null; the provider decides how the fifteen args are applied.
        final Cursor cursor = getActivity().getContentResolver().query(TourContentProvider.buildUri("searchFragment/search/"),
                null, null, args, null);

        // Counted here, so the filter thread no longer reads the cursor while the UI thread walks
        // it; the sections and the cursor then reach the adapter together.
        cursor.getCount();
        // build the sections based off of the column contents
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildSectionIndex(cursor);
                adapter.changeCursor(cursor);
            }
        });

        // The same cursor also goes back to the filter as its result.
        return cursor;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Ignores id and args; every id gets the unfiltered searchFragment/ query.
        return createLoader(id, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInst) {
        View view = inflater.inflate(R.layout.ui_widget_recyclerview, container, false);

        EmptyRecyclerView recycler = (EmptyRecyclerView) view.findViewById(R.id.recycler);
        // One span, so the grid is a single column.
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recycler.setEmptyView(view.findViewById(R.id.empty));
        ((TextView) view.findViewById(R.id.empty)).setText(R.string.search_view_empty);

        adapter = createAdapter();
        // The recycler holds the section wrapper, not the cursor adapter itself.
        resultsAdapter = new SectionAdapter(getActivity(), recycler, adapter);
        recycler.setAdapter(resultsAdapter);

        // Filtering runs through runSearch, which also rebuilds the section index
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return runSearch(constraint);
            }
        });

        loadIcons();

        // The initial unfiltered load, whose result arrives in onLoadFinished.
        getLoaderManager().initLoader(5551010, null, this);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Sections are cleared along with the cursor, so no header points at rows that are gone.
        resultsAdapter.setSections(new com.ixdevio.ui.recycler.adapter.SectionedRecyclerAdapter.Section[0]);
        adapter.changeCursor(null);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        // Same order as runSearch: sections first, then the cursor they describe.
        buildSectionIndex(cursor);
        adapter.changeCursor(cursor);
    }

    @Override
    protected CursorLoader createQuery() {
        // Null projection, selection and sort order leave all columns and ordering to the
        // provider.
        return new CursorLoader(getActivity(), TourContentProvider.buildUri("searchFragment/"), null, null, null, null);
    }

    @Override
    public CursorLoader createLoader(int id, Bundle args) {
        return createQuery();
    }

    @Override
    protected CollectionAdapter createAdapter() {
        SearchResultAdapter adp = new SearchResultAdapter(getActivity());
        adp.setListener(this);

        return adp;
    }

    @Override
    public void onObjectClick(int selectedIndex) {
        // The section headers shift the positions, so map the given index back through the
        //  SectionAdapter before reading the item.
        Object item = adapter.getItem(resultsAdapter.sectionedPositionToPosition(selectedIndex));
        // Only a Cursor item is handled, read at the selected row; the range check below skips a
        // row the cursor could not reach.
        if (item instanceof Cursor) {
            Cursor cursor = (Cursor) item;
            if (!cursor.isAfterLast() && !cursor.isBeforeFirst()) {
                // Read the row into a ContentValues so that the field names are available
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);

                String type = row.getAsString("type");
                // Rows with no collectionId or a negative one open nothing.
                Long id = row.getAsLong("collectionId");
                String title = row.getAsString("title");

                if (id != null && id >= 0) {
                    // Launch the activity associated to this
                    if (type.contentEquals("exhibition")) {
                        Intent exhibition = new Intent(getActivity(), ExhibitionActivity.class);
                        exhibition.putExtra("COLLECTION_ID", id);
                        exhibition.putExtra("COLLECTION_NAME", title);

                        startActivity(exhibition);
                    } else if (type.contentEquals("tour")) {
                        Intent tour = new Intent(getActivity(), TourActivity.class);
                        tour.putExtra("COLLECTION_ID", id);
                        tour.putExtra("COLLECTION_NAME", title);

                        startActivity(tour);
                    } else if (type.contentEquals("object")) {
                        Intent object = new Intent(getActivity(), ArtObjectActivity.class);
                        // Collect the ids of all object rows so the activity can flip through
                        //   them. Non-object rows are skipped.
                        Cursor original = adapter.getCursor();
                        // Rows are walked in cursor order, so curPos is the clicked row's index
                        // among object rows only. With rows tour, object 7, object 9, clicking 9
                        // gives family [7, 9] and position 1. If the same id appears twice, its
                        // last index wins.
                        List<Long> objIds = new ArrayList<>();
                        int origPos = original.getPosition();
                        int curPos = 0;
                        if (original.moveToFirst()) {
                            do {
                                String objType = original.getString(original.getColumnIndex("type"));
                                if (objType.contentEquals("object")) {
                                    long objId = original.getLong(original.getColumnIndex("collectionId"));
                                    if (objId == id)
                                        curPos = objIds.size();

                                    objIds.add(objId);
                                }
                            } while (original.moveToNext());
                        }
                        // The walk moves the shared cursor, so its earlier position is restored.
                        original.moveToPosition(origPos);

                        long[] family = new long[objIds.size()];
                        for (int i = 0; i < family.length; i++)
                            family[i] = objIds.get(i);

                        object.putExtra("COLLECTION_TITLE", "Search Results");
                        object.putExtra("OBJECT_FAMILY", family);
                        object.putExtra("OBJECT_POSITION", curPos);

                        startActivity(object);
                    } else {
                        // Shows a long snackbar for a row whose type has no screen.
                        Snackbar.make(getActivity().findViewById(R.id.coordinatorLayout),
                                "Unidentified type: " + title, Snackbar.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }
}
