package edu.ku.spencer.spencertourapp.object.fragment.base;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.data.model.Tour;
import edu.ku.spencer.spencertourapp.object.fragment.adapter.MediaRowAdapter;
import edu.ku.spencer.spencertourapp.object.query.ArtObjectDetailQuery;
import edu.ku.spencer.spencertourapp.ui.widget.TranscriptDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses two loaders one after the other. The media list (loaderId) loads first, and its completion
 * starts the object detail loader (detailLoaderId).
 */
public abstract class ObjectMediaFragment extends ObjectDetailFragment
        implements MediaRowAdapter.MediaRowListener {

    private final int detailLoaderId = 210;
    protected MediaRowAdapter mediaAdapter;

    /** Media files that have been marked with a tour marker are filtered differently when
     *  viewing an object as part of the whole museum as compared to viewing an object
     *  while on a tour. */
    protected String cachedFilter = null; // filter value itself. depends on if this is a tour.

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        if (id == loaderId) {
            ArtObjectMedia mediaQuery = new ArtObjectMedia();
            // The media rows are filtered by object id and extension, plus a tour marker when the
            // screen is opened from a tour.
            cursorLoader = new CursorLoader(getActivity(), mediaQuery.getUri(),
                    mediaQuery.getProjection(), buildSelection(), buildSelectionArgs(),
                    mediaQuery.getSortOrder());
        } else if (id == detailLoaderId) {
            // artObject is set to a non-null value here, before any data arrives. That stops a
            // second media load from queuing this loader again.
            artObject = new ArtObjectDetailQuery();
            cursorLoader = new CursorLoader(getActivity(), artObject.getUri(),
                    artObject.getProjection(), artObject.getSelection(),
                    new String[] { Long.toString(getArguments().getLong("OBJECT_ID", -1)) },
                    artObject.getSortOrder());
        }

        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInst) {
        // The base class also inflates the view and starts the media loader. The adapter is
        // created here afterwards, so it exists before onLoadFinished can run on a later callback.
        rootView = super.onCreateView(inflater, container, savedInst);
        if (rootView != null) {
            RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.media_recycler);
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mediaAdapter = createAdapter();
            mediaAdapter.setListener(this);
            listView.setAdapter(mediaAdapter);
        }

        return rootView;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == loaderId) {
            // the media list has loaded; now load the object details if not loaded yet
            mediaAdapter.changeCursor(cursor);
            // The detail is loaded only once. After that, media reloads only swap the cursor.
            if (artObject == null) {
                getLoaderManager().initLoader(detailLoaderId, null, this);
            }
        } else if (loader.getId() == detailLoaderId) {
            // this is back from the second loader, for the object detail
            artObject = new ArtObjectDetailQuery();
            artObject.readCursor(cursor);
            updateTitle();
        }
    }

    @Override
    public void onAudioTranscribeRequested(int position) {
        // The adapter returns its cursor moved to that position, or null when the position cannot
        // be reached.
        Cursor c = (Cursor)mediaAdapter.getCursorAt(position);

        if (c != null) {
            // prepare data for a new instance of the dialogfragment
            ArtObjectMedia media = new ArtObjectMedia(c);

            TranscriptDialogFragment dialog =
                    TranscriptDialogFragment.newInstance(artObject.getTitle(),
                            media.getDescription(), media.getTranscript());

            dialog.show(getFragmentManager(), "transcribe_audio_tag");
        }
    }

    /**
     * This value needs to be specified by extending classes so we know what kind of media this
     * particular screen needs to deal with.
     */
    protected abstract String getMediaExtension();

    protected String buildSelection() {
        String select = "objectId = ? AND ext = ?";
        // The LIKE clause is added only for a non-empty filter. buildSelectionArgs uses the same
        // test, so the placeholders and the arguments always stay equal in number.
        if (getTourFilter().length() > 0) {
            select += " AND tourMarker LIKE ?";
        }

        return select;
    }

    protected String[] buildSelectionArgs() {
        List<String> args = new ArrayList<String>();

        args.add(Long.toString(getArguments().getLong("OBJECT_ID", -1)));
        args.add(getMediaExtension());

        String filter = getTourFilter();
        if (filter.length() > 0) {
            // Wildcards on both sides match the tour title anywhere in tourMarker. For example,
            // the filter "Highlights" becomes "%Highlights%".
            args.add("%" + filter + "%");
        }

        return args.toArray(new String[args.size()]);
    }

    protected String getTourFilter() {
        // The filter is worked out once per fragment instance. The empty string is cached as well,
        // so a screen that is not a tour never queries again.
        if (cachedFilter != null) return cachedFilter;

        cachedFilter = "";
        if (getArguments().getString("COLLECTION_TYPE", "").equalsIgnoreCase("tour")) {
            Tour tour = new Tour();
            // Runs a synchronous content query on the calling thread. If the tour lookup returns
            // no cursor, the filter stays empty and all media are shown.
            Cursor cursor = getContext().getContentResolver().query(
                    tour.getUri(),
                    tour.getProjection(),
                    "tourId = ?",
                    new String[] { Long.toString(getArguments().getLong("COLLECTION_ID", -1)) },
                    tour.getSortOrder()
            );

            if (cursor != null) {
                tour.readCursor(cursor);
                cachedFilter = tour.getTitle();
                cursor.close();
            }
        }
        return cachedFilter;
    }

    protected MediaRowAdapter createAdapter() {
        return new MediaRowAdapter(null);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.artobject_fragment_media;
    }

    @Override
    protected int getTitleResId() {
        return R.id.title;
    }

}
