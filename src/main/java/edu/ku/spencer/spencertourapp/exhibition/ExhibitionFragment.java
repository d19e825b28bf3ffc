/*
 * Lists the objects of one exhibition. newInstance stores the collection id under COLLECTION_ID,
 * createQuery builds a CursorLoader filtered by that id, and createAdapter supplies an
 * ExhibitionAdapter that reports clicks back to this fragment, which opens the object's detail.
 */
package edu.ku.spencer.spencertourapp.exhibition;

import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import edu.ku.spencer.spencertourapp.exhibition.query.ExhibitionObjectQuery;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionAdapter;
import edu.ku.spencer.spencertourapp.ui.lists.collection.CollectionFragment;

public class ExhibitionFragment
    extends CollectionFragment
    implements CollectionAdapter.OnObjectClickListener
{
  public static ExhibitionFragment newInstance(long collectionId)
  {
    ExhibitionFragment fragment = new ExhibitionFragment();

    Bundle args = new Bundle();
    args.putLong("COLLECTION_ID", collectionId);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public CursorLoader createQuery()
  {
    ExhibitionObjectQuery query = new ExhibitionObjectQuery();
    // If the argument is missing, the id reads as -1 and is passed to exhibitionSelectionArgs
    // unchanged; ExhibitionActivity only creates this fragment for ids of 0 or more.
    return new CursorLoader(
        getActivity(),
        query.getUri(),
        query.getProjection(),
        query.getSelection(),
        query.exhibitionSelectionArgs(getArguments().getLong("COLLECTION_ID", -1)),
        query.getSortOrder()
    );
  }

  @Override
  protected CollectionAdapter createAdapter()
  {
    ExhibitionAdapter adapter = new ExhibitionAdapter(getActivity());
    // Registering this fragment routes row clicks to onObjectClick below.
    adapter.setListener(this);

    return adapter;
  }

  @Override
  public void onObjectClick(int position)
  {
    openObjectDetail(position);
  }
}
