/*
 * Fills the text panel of an art object: date, materials, accession number, credit line, alias, a
 * collection description, artist summaries and dimensions. One cursor loader fetches the object
 * detail. When it finishes, updateTitle rebuilds each field, either showing it or hiding it. HTML
 * parts are converted with HtmlUtils.toSpanned. The COLLECTION_ID and COLLECTION_TYPE arguments
 * decide which collection's description is used.
 */
package edu.ku.spencer.spencertourapp.object.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.data.model.Artist;
import edu.ku.spencer.spencertourapp.object.query.ArtObjectDetailQuery;
import edu.ku.spencer.spencertourapp.object.fragment.base.ObjectDetailFragment;
import edu.ku.spencer.spencertourapp.ui.HtmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TextFragment
		extends ObjectDetailFragment
{
	public static TextFragment newInstance(long objectId, long collectionId, String collectionType)
	{
		TextFragment fragment = new TextFragment();
		Bundle data = fragment.createArgs(objectId, collectionId, collectionType);
		fragment.setArguments(data);

		return fragment;
	}

	/**
	 * Hides the view when the value is empty or the literal text "null" in any case; otherwise
	 * sets the text and shows it. A view missing from the layout is skipped.
	 */
	private void setTextOrHide(int textViewId, String value) {
		TextView textView;

		textView = (TextView) rootView.findViewById( textViewId );
		if ( textView != null ) {
			if ((value.isEmpty()))
			{
				textView.setVisibility(View.GONE);
			} else if ( value.equalsIgnoreCase( "null" ) ) {
				textView.setVisibility( View.GONE );
			} else {
				textView.setText( value );
				textView.setVisibility( View.VISIBLE );
			}
		}
	}

	/**
	 * Copies the value view's resulting visibility to its label, so a hidden value never leaves a
	 * heading behind. Unlike setTextOrHide, both ids must exist in the layout.
	 */
	private void populateField( int textViewId, int titleViewId, String value ) {
		setTextOrHide( textViewId, value );
		rootView.findViewById( titleViewId ).setVisibility( rootView.findViewById( textViewId ).getVisibility() );
	}

	private void showDescription() {
		long collectionId = getArguments().getLong( "COLLECTION_ID", -1 );
		String collectionType = getArguments().getString("COLLECTION_TYPE", "" );
		boolean forceVirtual;

		ArrayList<HashMap<String, String>> collectionList = artObject.getCollections();

		// A specific collection counts as requested only when the id is non-negative and the type
		// is non-empty. Otherwise any row typed "exhibition" matches, whatever its id.
		if ( (collectionId >= 0) && (collectionType.length() > 0) ) {
			forceVirtual = false;
		} else {
			collectionType = "exhibition";
			forceVirtual = true;
		}

		for ( HashMap<String, String> row : collectionList ) {
			String rowType = row.get( "collectionType" );
			// virtual collections are shown as exhibitions when a specific collection was requested
			if ( rowType.equalsIgnoreCase( "virtual" ) && !forceVirtual ) {
				rowType = "exhibition";
			}

			// For example, a request for id 7 with type "exhibition" matches a row of type
			// "virtual" with collectionID "7", because the type was rewritten just above. Ids are
			// compared as text.
			if ( collectionType.equalsIgnoreCase( rowType ) && ( ( forceVirtual ) || ( row.get( "collectionID" ).equalsIgnoreCase( Long.toString( collectionId ) ) ) ) ) {
				String description = row.get( "displayDescription" );
				// A matching row with an empty description does not end the search. The first
				// matching row that has text wins and returns early.
				if ( description.length() > 0 ) {
					TextView textView = (TextView) rootView.findViewById( R.id.description );
					if ( textView != null ) {
						textView.setText( HtmlUtils.toSpanned( description ) );
						textView.setVisibility( View.VISIBLE );
						return;
					}
				}
			}
		}

		rootView.findViewById( R.id.dimensionWrapper ).setVisibility(View.GONE);
	}

	private void showArtists() {
		ArrayList<Artist> artistList = artObject.getArtistList();

		StringBuilder artistSummary = new StringBuilder();
		// Artists with an empty summary are skipped, and a break is placed only between kept
		// entries: summaries "A", "", "C" give "A<br />C".
		for ( Artist artist : artistList ) {
			String summaryHtml = artist.getSummaryHtml();
			if ( ! summaryHtml.isEmpty() ) {
				if ( artistSummary.length() > 0 ) {
					artistSummary.append( "<br />" );
				}

				artistSummary.append( summaryHtml );
			}
		}

		// The wrapper holding both label and text is hidden as a whole when no artist has a
		// summary.
		if ( artistSummary.length() > 0 ) {
			((TextView) rootView.findViewById( R.id.artists )).setText( HtmlUtils.toSpanned( artistSummary.toString() ) );
			rootView.findViewById( R.id.artistWrapper ).setVisibility( View.VISIBLE );
		} else {
			rootView.findViewById( R.id.artistWrapper ).setVisibility( View.GONE );
		}
	}

	private void showDimensions() {
		String dimensionsSummary = artObject.getDimensionsHtml();

		// The same show-or-hide rule as for artists, applied to the dimensions wrapper.
		if ( dimensionsSummary.length() > 0 ) {
			((TextView) rootView.findViewById( R.id.dimensions )).setText( HtmlUtils.toSpanned(dimensionsSummary) );
			rootView.findViewById( R.id.dimensionWrapper ).setVisibility( View.VISIBLE );
		} else {
			rootView.findViewById( R.id.dimensionWrapper ).setVisibility( View.GONE );
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Every loader id gets the same detail query, filtered by the object id argument, which is
		// "-1" if absent.
		artObject = new ArtObjectDetailQuery();
		return new CursorLoader( getActivity(), artObject.getUri(), artObject.getProjection(), artObject.getSelection(), new String[] { Long.toString( getArguments().getLong( "OBJECT_ID", -1 ) ) }, artObject.getSortOrder());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// A new query for each result keeps fields from an earlier cursor out of the display.
		artObject = new ArtObjectDetailQuery();
		artObject.readCursor( cursor );
		updateTitle();
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.artobject_fragment_text;
	}

	@Override
	protected int getTitleResId() {
		return R.id.title;
	}

	@Override
	protected void updateTitle() {
		// The base title update runs first, then each field is refreshed from the current
		// artObject. This must run only after a cursor has been read into artObject.
		super.updateTitle();

		setTextOrHide( R.id.date, artObject.getObjectDate() );
		populateField( R.id.materials, R.id.materialWrapper, artObject.getMaterial() );
		setTextOrHide( R.id.accessionNumber, artObject.getAccessionNumber() );
		setTextOrHide( R.id.creditLine, artObject.getCreditLine() );
		populateField( R.id.alias, R.id.aliasWrapper, artObject.getAlias() );

		showDescription();
		showArtists();
		showDimensions();
	}
}
