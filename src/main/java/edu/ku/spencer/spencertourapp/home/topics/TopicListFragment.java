/*
 * Base for a two-column grid of collections whose cursor comes from the subclass's createLoader
 * and is shown through CollectionAdapter, with an empty view when there are no rows. A tapped card
 * is read back from the cursor. If it has a non-negative collectionId and a real description, a
 * preview dialog opens. If the description is empty, onCollectionSelected is called directly.
 * onCollectionSelected is left to subclasses, and getCollectionType supplies the label shown in
 * the dialog.
 */
package edu.ku.spencer.spencertourapp.home.topics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevio.ui.EmptyRecyclerView;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.sync.RemoteApi;

public abstract class TopicListFragment extends Fragment implements LoaderManager.LoaderCallbacks,
        CollectionInfoDialog.OnCollectionSelectedListener,
        CollectionAdapter.OnItemClickListener {

    /**
     * Holds the most recently shown preview dialog.
     */
    protected CollectionInfoDialog previewDialog;

    protected CollectionAdapter adapter;

    /* ************************************************************************************************************
     *
     * Event Callbacks
     *
     ************************************************************************************************************ */


    // Load Method
    @Override public Loader onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; the subclass builds the loader.
        return createLoader();
    }

    @Override public void onLoadFinished(Loader loader, Object data) {
        // Results that are not a Cursor are ignored.
        if (data instanceof Cursor) {
            adapter.changeCursor((Cursor) data);
        }
    }

    @Override public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference to the cursor the loader is releasing.
        adapter.changeCursor(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_widget_recyclerview, container, false);

        // The adapter is created before initLoader so the loader callbacks always find it.
        adapter = new CollectionAdapter(getActivity());
        adapter.setListener(this);

        EmptyRecyclerView recycler = (EmptyRecyclerView) view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recycler.setEmptyView(view.findViewById(R.id.empty));
        recycler.setAdapter(adapter);

        // Uses one loader with id -1. On recreation, initLoader reuses the existing loader and
        // redelivers its last cursor.
        getLoaderManager().initLoader(-1, null, this);

        return view;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /* ************************************************************************************************************
     *
     * Callbacks
     *
     ************************************************************************************************************ */

    // Item click callback from the adapter
    @Override public void onItemClick(int position) {

        // Only a Cursor item is handled; any other item type is ignored.
        final Object item = adapter.getItem(position);

        if (item instanceof Cursor) {
            Cursor cursor = ((Cursor) item);

            // Check that the cursor points at a row
            if (!cursor.isAfterLast() && !cursor.isBeforeFirst()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);

                // A missing collectionId reads as null, and such rows, like negative ids, do
                // nothing on tap.
                Long id = values.getAsLong("collectionId");
                String title = values.getAsString("title");
                String desc = values.getAsString("desc");


                // If there is a description associated with the collection...
                if (id != null && id >= 0) {
                    // The literal text "null" counts as no description, so such rows skip the
                    // dialog and go straight to onCollectionSelected.
                    if (desc != null && desc.length() > 0 && !desc.equalsIgnoreCase("null")) {

                        // Same URL rule as CollectionAdapter.bindCard, so the dialog shows the
                        // card's image.
                        String url =
                                (values.containsKey("type") && "map".equalsIgnoreCase(values.getAsString("type"))) ? RemoteApi.baseUrl()
                                        + values.getAsString("ext")
                                        : RemoteApi.assetUrl(values.getAsLong("objectId"),
                                                values.getAsString("linkId"),
                                                values.getAsString("name"),
                                                values.getAsString("ext"));

                        previewDialog = CollectionInfoDialog.newInstance(title,
                                desc,
                                url,
                                id,
                                getCollectionType());

                        // show the dialog
                        previewDialog.setListener(this);
                        previewDialog.show(getFragmentManager(), "collection_preview_fragment");

                    } else {
                        onCollectionSelected(title, id);
                    }
                }
            }
        }
    }

    /**
     * Called from onCreateLoader; its query must return the columns read in onItemClick and by the
     * adapter.
     */
    protected abstract android.support.v4.content.CursorLoader createLoader();

    /**
     * Text placed after "view " in the preview dialog's type line.
     */
    protected abstract String getCollectionType();
}
