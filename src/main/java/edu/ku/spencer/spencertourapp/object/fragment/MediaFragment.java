/*
 * Lists the objects linked to an art object and opens the one the user picks. Two cursor loaders
 * run in sequence. The inherited loader id fetches link rows whose source is this object. When
 * that finishes, the detail loader is started to fill in the title, but only if no detail is held
 * yet. A picked link opens inside the app when the target object has an accession number;
 * otherwise it opens in the browser as an external collection page.
 */
package edu.ku.spencer.spencertourapp.object.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.model.ArtObjectLink;
import edu.ku.spencer.spencertourapp.object.ArtObjectActivity;
import edu.ku.spencer.spencertourapp.object.query.ArtObjectDetailQuery;
import edu.ku.spencer.spencertourapp.object.fragment.adapter.ObjectLinkAdapter;
import edu.ku.spencer.spencertourapp.object.fragment.base.ObjectDetailFragment;

public class MediaFragment
		extends ObjectDetailFragment
		implements ObjectLinkAdapter.ObjectLinkListener
{
	protected ObjectLinkAdapter mediaAdapter;
	/**
	 * Separate id for the detail loader. It must differ from the inherited loaderId so that
	 * onCreateLoader and onLoadFinished can tell the two apart.
	 */
	private final int detailLoaderId = 210;

	public static MediaFragment newInstance(long objectId, long collectionId, String collectionType) {
		MediaFragment fragment = new MediaFragment();
		Bundle data = fragment.createArgs(objectId, collectionId, collectionType);
		fragment.setArguments(data);

		return fragment;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
	{
		// Any other loader id yields null.
		CursorLoader cursorLoader = null;
		if (id == loaderId) {
			ArtObjectLink fields = new ArtObjectLink();
			// A missing OBJECT_ID argument becomes "-1", which matches no link row and so gives an
			// empty list.
			String selectionArgs[] = {Long.toString(getArguments().getLong("OBJECT_ID", -1L))};
			cursorLoader = new CursorLoader(getActivity(), fields.getUri(), fields.getProjection(), "sourceObjectId = ?", selectionArgs, fields.getSortOrder());
		} else if (id == detailLoaderId) {
			artObject = new ArtObjectDetailQuery();
			cursorLoader = new CursorLoader(getActivity(), artObject.getUri(), artObject.getProjection(), artObject.getSelection(), new String[] { Long.toString( getArguments().getLong( "OBJECT_ID", -1 ) ) }, artObject.getSortOrder());
		}

		return cursorLoader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The base class may return no view. In that case no recycler or adapter is set up, and
		// mediaAdapter stays null.
		if (view != null)
		{
			RecyclerView mediaRecycler = (RecyclerView) view.findViewById(R.id.media_recycler);
			mediaRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

			// Created without a cursor; the link loader's result is swapped in later by
			// changeCursor.
			mediaAdapter = new ObjectLinkAdapter(null);
			mediaAdapter.setListener(this);
			mediaRecycler.setAdapter(mediaAdapter);
		}

		return view;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == loaderId) {
			mediaAdapter.changeCursor(cursor);

			// The detail loader starts only while no detail is held, so later link reloads reuse
			// the existing title data.
			if ( artObject == null ) {
				getLoaderManager().initLoader(detailLoaderId, null, this);
			}
		} else if ( loader.getId() == detailLoaderId ) {
			// A fresh query object is filled from the cursor each time, so fields from an earlier
			// load never carry over.
			artObject = new ArtObjectDetailQuery();
			artObject.readCursor( cursor );
			updateTitle();
		}
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.artobject_fragment_media;
	}

	@Override
	public void onItemSelected(int position)
	{
		ArtObjectLink objectLink = mediaAdapter.getItem(position);

		ArtObjectDetailQuery artObjectDetailQuery = new ArtObjectDetailQuery();
		// Loads the target on the calling thread. An empty accession number sends the user to the
		// external page instead of the in-app screen.
		artObjectDetailQuery.loadById( objectLink.getTargetObjectId() );
		if ( artObjectDetailQuery.getAccessionNumber().length() > 0 ) {
			Intent objectIntent = new Intent(getActivity(), ArtObjectActivity.class);
			// Empty collection values and id -1 open the object outside any collection. The
			// one-element family at position 0 holds only this object.
			objectIntent.putExtra("COLLECTION_TITLE", "");
			objectIntent.putExtra("COLLECTION_TYPE", "");
			objectIntent.putExtra("COLLECTION_ID", -1L);
			objectIntent.putExtra("OBJECT_FAMILY", new long[] { objectLink.getTargetObjectId() });
			objectIntent.putExtra("OBJECT_POSITION", 0);

			startActivity( objectIntent );
		} else {
			// Fallback address built from the target object id and opened with a view intent.
			String link = "http://collection.museum.example/eMuseumPlus?service=ExternalInterface&module=collection&objectId=" + objectLink.getTargetObjectId() + "&viewType=detailView";
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(link) );
			startActivity( intent );
		}
	}

	@Override
	protected int getTitleResId() {
		return R.id.title;
	}
}
