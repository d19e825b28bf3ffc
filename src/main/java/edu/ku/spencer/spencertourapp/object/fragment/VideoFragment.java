/*
 * Lists an object's videos that carry a YouTube id and opens a picked one on YouTube. Instead of a
 * single extension, it replaces the base selection. The new selection keeps rows for this object
 * with extension mp4 or mov and a non-empty youtube column, optionally narrowed by the tour
 * filter. buildSelection and buildSelectionArgs must add the tour clause under the same condition
 * so that placeholders and arguments line up.
 */
package edu.ku.spencer.spencertourapp.object.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import edu.ku.spencer.spencertourapp.data.model.ArtObjectMedia;
import edu.ku.spencer.spencertourapp.object.fragment.base.ObjectMediaFragment;

import java.util.ArrayList;

public class VideoFragment extends ObjectMediaFragment
{

	public static VideoFragment newInstance(long objectId, long collectionId, String collectionType) {
		VideoFragment fragment = new VideoFragment();
		Bundle data = fragment.createArgs(objectId, collectionId, collectionType);
		fragment.setArguments(data);

		return fragment;
	}

	@Override
	protected String getMediaExtension() {
		// No single extension is given, because the selection below filters on file type itself.
		return null;
	}

	@Override
	protected String buildSelection() {
		String selection;
		String filter = getTourFilter();

		// Placeholder order is the object id, then the two extensions, then the optional tour
		// marker.
		selection = "objectId = ? AND ( ext = ? OR ext = ? ) AND LENGTH( youtube ) > 0";
		if ( filter.length() > 0 ) {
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
		selectionArgs.add( "mp4" );
		selectionArgs.add( "mov" );

		filter = getTourFilter();
		if ( filter.length() > 0 ) {
			// Wrapped in % so the marker may appear anywhere in tourMarker. For example, object 42
			// with filter "T1" gives the arguments "42", "mp4", "mov", "%T1%".
			selectionArgs.add( "%" + filter + "%" );
		}

		String selectionArgsArray[] = new String[ selectionArgs.size() ];
		return( selectionArgs.toArray(selectionArgsArray) );
	}

	@Override
	public void onRowSelected(int position)
	{
		ArtObjectMedia item = mediaAdapter.getItem( position );
		// Rows without a stored id are ignored. Otherwise the standard watch address is opened
		// with the id as its v parameter.
		if ( ( item != null ) && ( item.getYoutube().length() > 0 ) )
		{
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + item.getYoutube()));
			startActivity( intent );
		}
	}
}
