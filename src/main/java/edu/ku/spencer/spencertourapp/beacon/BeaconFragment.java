/*
 * Lists the items linked to the beacons currently in range, split into sections by row type, and
 * opens the matching screen when a row is tapped. It loads one provider query, beaconFragment/,
 * whose rows carry type, collectionId and title columns. BeaconManager notifies that URI when the
 * set of seen beacon links changes. onLoadFinished derives section headers from the cursor before
 * handing it to the adapter. onObjectClick maps the tapped position back to a cursor row.
 */
package edu.ku.spencer.spencertourapp.beacon;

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
import android.widget.TextView;

import com.ixdevio.ui.EmptyRecyclerView;
import com.ixdevio.ui.recycler.adapter.SectionedRecyclerAdapter;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.TourContentProvider;
import edu.ku.spencer.spencertourapp.exhibition.ExhibitionActivity;
import edu.ku.spencer.spencertourapp.map.view.MapViewActivity;
import edu.ku.spencer.spencertourapp.object.ArtObjectActivity;
import edu.ku.spencer.spencertourapp.tour.TourActivity;
import edu.ku.spencer.spencertourapp.ui.lists.SectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionFragment;

import java.util.ArrayList;
import java.util.List;

public class BeaconFragment extends CollectionFragment
        implements CollectionAdapter.OnObjectClickListener {

    /**
     * Wraps adapter and inserts section headers, so recycler positions count headers and must be
     * converted before indexing the cursor.
     */
    protected SectionAdapter sectionAdapter;

    public static BeaconFragment newInstance() {
        return new BeaconFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates its own recycler layout instead of calling super.onCreateView, so the adapter
        // and section wrapper are wired up here.
        View layout = inflater.inflate(R.layout.ui_widget_recyclerview, container, false);

        EmptyRecyclerView recycler = (EmptyRecyclerView) layout.findViewById(R.id.recycler);
        // A one-column grid, so rows stack vertically.
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        TextView emptyView = (TextView) layout.findViewById(R.id.empty);
        recycler.setEmptyView(emptyView);
        emptyView.setText(R.string.no_beacon_links_message);
        adapter = createAdapter();
        sectionAdapter = new SectionAdapter(getActivity(), recycler,
                adapter);
        recycler.setAdapter(sectionAdapter);
        // CollectionFragment's createLoader answers this id with createQuery.
        getLoaderManager().initLoader(20071120, null, this);

        setHasOptionsMenu(false);

        return layout;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Sections are cleared together with the cursor so no header is left pointing into a
        // released list.
        sectionAdapter.setSections(new SectionedRecyclerAdapter.Section[0]);
        adapter.changeCursor(null);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        // A section starts at each row whose type differs from the row before, as in SearchFragment.
        List<SectionedRecyclerAdapter.Section> sections = new ArrayList<>();
        // Starting from an empty string makes the first row open a section unless its type is
        // empty. Example: types object, object, map, map, tour give sections at positions 0, 2 and
        // 4.
        String lastType = "";
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex("type"));
            // Only adjacent rows are compared, so the query must keep each type's rows together or
            // a type gets several headers.
            if (!type.contentEquals(lastType)) {
                sections.add(new SectionedRecyclerAdapter.Section(cursor.getPosition(), type));
            }
            lastType = type;
        }
        sectionAdapter.setSections(sections.toArray(new SectionedRecyclerAdapter.Section[sections.size()]));
        adapter.changeCursor(cursor);
    }

    @Override
    protected CursorLoader createQuery() {
        // Null projection, selection and sort order leave the columns and row order to the
        // provider.
        return new CursorLoader(getActivity(), TourContentProvider.buildUri("beaconFragment/"), null, null, null, null);
    }

    @Override
    protected CollectionAdapter createAdapter() {
        CollectionAdapter adapter = new BeaconAdapter(getActivity());
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void onObjectClick(int position) {
        // Converts the recycler position, which counts section headers, into the cursor row used
        // by the adapter.
        int rowPosition = sectionAdapter.sectionedPositionToPosition(position);
        Object item = adapter.getItem(rowPosition);
        // Only a Cursor positioned on a row is used. Rows with a missing or negative collectionId
        // do nothing when tapped.
        if (item instanceof Cursor) {
            Cursor data = (Cursor) item;
            if (!data.isAfterLast() && !data.isBeforeFirst()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(data, values);
                String type = values.getAsString("type");
                Long collectionId = values.getAsLong("collectionId");
                String title = values.getAsString("title");
                if (collectionId != null && collectionId >= 0) {
                    // Each type opens a different activity with the row's id and title. Maps use
                    // MAP_ID and MAP_NAME as keys instead of the COLLECTION_ keys.
                    if (type.contentEquals("exhibition")) {
                        Intent intent = new Intent(getActivity(), ExhibitionActivity.class);
                        intent.putExtra("COLLECTION_ID", collectionId);
                        intent.putExtra("COLLECTION_NAME", title);
                        startActivity(intent);
                    } else if (type.contentEquals("tour")) {
                        Intent intent = new Intent(getActivity(), TourActivity.class);
                        intent.putExtra("COLLECTION_ID", collectionId);
                        intent.putExtra("COLLECTION_NAME", title);
                        startActivity(intent);
                    } else if (type.contentEquals("object")) {
                        Intent intent = new Intent(getActivity(), ArtObjectActivity.class);
                        // Walks the whole adapter cursor to collect every object row's
                        // collectionId in order, so the object screen can page through all nearby
                        // objects. Example: ids 7, 9, 12 with 9 tapped give OBJECT_FAMILY {7, 9,
                        // 12} and OBJECT_POSITION 1. If an id repeats, focus lands on its last
                        // copy.
                        Cursor totalData = adapter.getCursor();
                        ArrayList<Long> list = new ArrayList<Long>();
                        int oldPosition = totalData.getPosition();
                        int focus = 0;
                        if (totalData.moveToFirst()) {
                            do {
                                if (totalData.getString(totalData.getColumnIndex("type")).contentEquals("object")) {
                                    long id = totalData.getLong(totalData.getColumnIndex("collectionId"));
                                    if (id == collectionId.longValue())
                                        focus = list.size();
                                    list.add(id);
                                }
                            } while (totalData.moveToNext());
                        }

                        // Restores the position because the adapter reads rows from this same
                        // cursor.
                        totalData.moveToPosition(oldPosition);
                        long[] objectIds = new long[list.size()];
                        for (int i = 0; i < objectIds.length; i++) {
                            objectIds[i] = list.get(i).longValue();
                        }
                        intent.putExtra("COLLECTION_TITLE", title);
                        intent.putExtra("OBJECT_FAMILY", objectIds);
                        intent.putExtra("OBJECT_POSITION", focus);
                        startActivity(intent);
                    } else if (type.contentEquals("map")) {
                        Intent intent = new Intent(getActivity(), MapViewActivity.class);
                        intent.putExtra("MAP_ID", collectionId);
                        intent.putExtra("MAP_NAME", title);
                        startActivity(intent);
                    } else {
                        // Unknown types show a snackbar, which needs a coordinatorLayout view in
                        // the hosting activity.
                        Snackbar.make(getActivity().findViewById(R.id.coordinatorLayout),
                                "Unidentified type: " + title,
                                Snackbar.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops the adapter's cursor before the fragment is destroyed.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
