/*
 * Lists an object's web links and opens a picked one in a browser. It replaces the base selection
 * with rows of this object whose typeDesc contains "virtual object", optionally narrowed by the
 * tour filter. Each row's name is treated as the address to open.
 */
package edu.ku.spencer.spencertourapp.object.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.object.fragment.base.ObjectMediaFragment;

import java.util.ArrayList;

public class WebLinkFragment extends ObjectMediaFragment
{
	public static WebLinkFragment newInstance(long objectId, long collectionId, String collectionType) {
		WebLinkFragment fragment = new WebLinkFragment();
		Bundle data = fragment.createArgs(objectId, collectionId, collectionType);
		fragment.setArguments(data);

		return fragment;
	}

	@Override
	protected String getMediaExtension() {
		// No extension is given; link rows are chosen by typeDesc in the selection instead.
		return null;
	}

	@Override
	protected String buildSelection() {
		String selection;
		String filter = getTourFilter();

		selection = "objectId = ? AND typeDesc LIKE ?";
		if ( filter.length() > 0 ) {
			// Added under the same condition as the extra argument in buildSelectionArgs, which
			// keeps placeholders and arguments in step.
			selection += " AND tourMarker LIKE ?";
		}

		return( selection );
	}

	@Override
	protected String[] buildSelectionArgs()
	{
		ArrayList<String> selectionArgs = new ArrayList<>();
		String filter;

		selectionArgs.add( Long.toString( getArguments().getLong( "OBJECT_ID", -1 ) ) );
		// Matched with LIKE, so the phrase may appear anywhere in typeDesc. SQLite's LIKE ignores
		// ASCII case by default.
		selectionArgs.add( "%virtual object%" );

		filter = getTourFilter();
		if ( filter.length() > 0 ) {
			selectionArgs.add( "%" + filter + "%" );
		}

		String selectionArgsArray[] = new String[ selectionArgs.size() ];
		return( selectionArgs.toArray(selectionArgsArray) );
	}

	@Override
	public void onRowSelected(int position) {
		ArtObjectMedia item = mediaAdapter.getItem( position );
		if ( item != null ) {
			// The row's name field holds the address to open.
			String url = item.getName();
			if ( ( ! url.startsWith( "http://" ) ) && ( ! url.startsWith( "https://" ) ) ) {
				url = "http://" + url;
			}

			startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(url) ) );
		}
	}

}
